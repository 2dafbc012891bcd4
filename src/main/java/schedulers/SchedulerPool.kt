/*
 * Asks for the computation scheduler on every access, so a scheduler handler installed later still
 * takes effect.
 */
package schedulers

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** The schedulers in use, read each time so that RxJavaPlugins can swap them. */
object SchedulerPool {
    val shared: Scheduler
        get() = Schedulers.computation()
}
