/*
 * Offers one shared starting offset; the private constructor leaves NONE as the only instance
 * created here.
 */
package model

/** How far an index has come; [NONE] before it starts. */
class IndexOffset private constructor() {
    companion object {
        val NONE = IndexOffset()
    }
}
