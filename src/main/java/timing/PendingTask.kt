/*
 * Keeps one scheduled run of action: update disposes of the previous run, if any, before it starts
 * the new one.
 */
package timing

import io.reactivex.rxjava3.disposables.Disposable

/** Runs [action] through the newest [DelayedTask] only: each update cancels the one before. */
class PendingTask(private val action: Runnable) {
    private var started: Disposable? = null

    /**
     * Synchronized so that two concurrent updates cannot both start runs while only one of them is
     * kept.
     */
    @Synchronized
    fun update(task: DelayedTask) {
        started?.dispose()
        started = task.start(action)
    }
}
