package defaults

/** The entry given when nothing else is chosen. */
data class DefaultEntry(val kind: Int)
