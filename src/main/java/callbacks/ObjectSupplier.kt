/*
 * Declares a supplier whose get returns any object, or null.
 */
package callbacks

/** Supplies an object on request. */
interface ObjectSupplier {
    fun get(): Any?
}
