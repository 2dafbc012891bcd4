/*
 * Declares a suspending receiver for each value that a flow emits.
 */
package flow

/** Takes the values that a flow emits. */
fun interface EventCollector {
    suspend fun emit(value: Any?)
}
