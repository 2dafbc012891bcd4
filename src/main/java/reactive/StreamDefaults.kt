/*
 * Reads RxJava's default buffer size once, when this object is first loaded.
 */
package reactive

import io.reactivex.rxjava3.core.Flowable

/** The defaults of the streams. */
object StreamDefaults {
    val bufferSize: Int = Flowable.bufferSize()
}
