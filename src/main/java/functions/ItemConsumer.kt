/*
 * Declares a single-method consumer of items of one type, usable as a lambda.
 */
package functions

/** Takes items one at a time. */
fun interface ItemConsumer<T> {
    fun accept(item: T)
}
