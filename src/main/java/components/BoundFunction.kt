/*
 * Maps each item to a stream after a side effect chosen by kind: kind 5 hands the item to the
 * target consumer and then emits that item alone. Any other kind throws when an item arrives, not
 * at construction.
 */
package components

import events.Signal
import functions.ItemConsumer
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/** Maps an item to a stream; kind 5 first hands the [Signal] to [target], an [ItemConsumer]. */
class BoundFunction(val target: Any?, val kind: Int) : Function<Any, Publisher<Any>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(item: Any): Publisher<Any> {
        when (kind) {
            // A target that is not an ItemConsumer, or an item that is not a Signal, throws
            // ClassCastException before anything is emitted.
            5 -> {
                (target as ItemConsumer<Signal>).accept(item as Signal)
                return Flowable.just(item)
            }
            else -> throw IllegalStateException("Unknown kind " + kind)
        }
    }
}
