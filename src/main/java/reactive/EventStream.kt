package reactive

import io.reactivex.rxjava3.core.Flowable

/** A stream of events. */
typealias EventStream = Flowable<Any>
