/*
 * Declares a source of the current configuration value, which may be null.
 */
package platform.support

/** A source of the current configuration value. */
interface ConfigSource {
    val value: Any?
}
