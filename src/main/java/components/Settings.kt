package components

import java.util.Properties

/** Settings as key and value pairs. */
typealias Settings = Properties
