package platform.support

/** A configuration value read from a [ConfigSource]. */
data class ConfigValue(val value: Any?)
