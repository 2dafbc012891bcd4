/*
 * Turns a stored int back into an ordinal: 3 gives 2, and 0 gives -1.
 */
package enums

/** Enums kept as ints: the ordinal plus one, with 0 for none. */
object IntEnums {
    fun ordinalOf(value: Int): Int {
        return value - 1
    }
}
