/*
 * Declares a suspending flow that pushes its values into a given collector.
 */
package flow

/** A flow of values, handed to a collector. */
interface EventFlow {
    suspend fun collectValue(collector: EventCollector)
}
