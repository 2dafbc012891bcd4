/*
 * Maps each item to a one-item stream when kind is 5, so a concatenating operator passes items
 * through unchanged and in order; other kinds throw on the first item.
 */
package components

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/** Maps an item to a stream; kind 5 gives a stream of the one item. */
class KindFunction(val kind: Int) : Function<Any, Publisher<Any>> {
    override fun apply(item: Any): Publisher<Any> {
        when (kind) {
            5 -> return Flowable.just(item)
            else -> throw IllegalStateException("Unknown kind " + kind)
        }
    }
}
