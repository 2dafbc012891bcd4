/*
 * Declares a lambda-friendly dependency whose get returns a value, possibly null.
 */
package platform.support

/** A dependency that the caller supplies. */
fun interface Dependency {
    fun get(): Any?
}
