/*
 * Wraps a timeout action in a PendingTask that callers restart by updating it.
 */
package components

import timing.PendingTask

/** Runs [onTimeout] once the [pending] task comes due. */
class TimedController(onTimeout: Runnable) {
    val pending = PendingTask(onTimeout)
}
