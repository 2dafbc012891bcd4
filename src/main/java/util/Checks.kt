/*
 * Throws IllegalStateException with a message formatted as String.format does.
 */
package util

/** Checks of state. */
object Checks {
    fun fail(format: String, vararg args: Any?): Nothing {
        throw IllegalStateException(String.format(format, *args))
    }
}
