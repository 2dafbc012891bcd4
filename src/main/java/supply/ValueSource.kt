/*
 * Declares a source whose get returns a value, possibly null.
 */
package supply

/** Supplies a value on request. */
interface ValueSource {
    fun get(): Any?
}
