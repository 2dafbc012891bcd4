package components

/** [settings] together with the [kind] that they serve. */
data class SettingsWrapper(val settings: Settings, val kind: Int)
