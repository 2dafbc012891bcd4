/*
 * Wraps a collector so that each emit is checked before it is passed on: emitting fails once the
 * wrapper is released, and it fails when the emitting coroutine context differs from the one given
 * at collection.
 */
package flowinternal

import flow.EventCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/** Passes values on to [collector], only from [collectContext] and only until it is released. */
class CheckedCollector(
    private val collector: EventCollector,
    private val collectContext: CoroutineContext,
) : EventCollector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Value emitted after the collector was released" }
        val emitContext = coroutineContext
        // Contexts are compared with equals, so emitting from inside withContext on another
        // dispatcher throws IllegalStateException, and the wrapped collector never sees the value.
        check(emitContext == collectContext) {
            "Value emitted in " + emitContext + ", but collected in " + collectContext
        }
        collector.emit(value)
    }

    /**
     * After this call every later emit throws, and nothing here clears the flag.
     */
    fun releaseIntercepted() {
        released = true
    }
}
