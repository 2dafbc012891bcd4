/*
 * Declares a source whose get returns an instance, possibly null.
 */
package provision

/** Provides an instance on request. */
interface InstanceSource {
    fun get(): Any?
}
