/*
 * Declares a factory whose get returns an instance, possibly null.
 */
package factory

/** Makes an instance on request. */
interface InstanceFactory {
    fun get(): Any?
}
