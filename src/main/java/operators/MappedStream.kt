/*
 * Subscribes each subscriber to upstream mapped through mapper, one inner stream at a time and
 * prefetching prefetch items. With error mode 0 the chain stops at the first error; any other
 * value lets all streams finish and reports the errors at the end.
 */
package operators

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import reactive.EventSource
import reactive.EventStream

/** [upstream] with each item mapped to a stream, in order; errors wait for the end unless [errorMode] is 0. */
class MappedStream(
    private val upstream: EventStream,
    private val mapper: Function<Any, Publisher<Any>>,
    private val prefetch: Int,
    private val errorMode: Int,
) : Flowable<Any>() {
    /**
     * The chain is built anew for each subscription, so every subscriber gets its own mapping of
     * upstream.
     */
    override fun subscribeActual(subscriber: Subscriber<in Any>) {
        val mapped = if (errorMode == 0) {
            upstream.concatMap(mapper, prefetch)
        } else {
            upstream.concatMapDelayError(mapper, true, prefetch)
        }
        mapped.subscribe(subscriber)
    }

    /**
     * Up to maxConcurrency inner streams run at once, so their items can interleave, unlike the
     * ordered path above.
     */
    fun merge(mapper: Function<Any, Publisher<Any>>, maxConcurrency: Int): EventSource {
        return flatMap(mapper, maxConcurrency)
    }
}
