package reactive

import org.reactivestreams.Publisher

/** A source of events. */
typealias EventSource = Publisher<Any>
