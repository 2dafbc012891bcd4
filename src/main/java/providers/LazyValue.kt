/*
 * Declares a lambda-friendly getter whose value is produced when get is called.
 */
package providers

/** A value that the caller obtains only when it is asked for. */
fun interface LazyValue {
    fun get(): Any?
}
