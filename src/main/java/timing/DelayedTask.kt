/*
 * Schedules an action delay seconds ahead on the given scheduler and returns its Disposable. With
 * delay 20, the action runs once the scheduler's clock has moved 20 seconds.
 */
package timing

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/** Runs an action [delay] seconds after it starts, on [scheduler]. */
class DelayedTask(val delay: Long, val scheduler: Scheduler) {
    fun start(action: Runnable): Disposable {
        return scheduler.scheduleDirect(action, delay, TimeUnit.SECONDS)
    }
}
