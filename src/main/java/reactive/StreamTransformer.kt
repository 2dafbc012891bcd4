/*
 * Declares a conversion from an event stream to a buffered event source.
 */
package reactive

/** Turns a stream into a buffered one. */
interface StreamTransformer {
    fun bufferedStream(upstream: EventStream): EventSource
}
