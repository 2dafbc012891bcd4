/*
 * Rejects zero and negative values and names the argument in the message.
 */
package validation

/** Checks of arguments. */
object Arguments {
    fun check(value: Int, name: String) {
        require(value > 0) { name + " > 0 required but it was " + value }
    }
}
