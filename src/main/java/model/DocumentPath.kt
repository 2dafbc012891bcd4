package model

/** The collection or document [id] inside [parent]. */
data class DocumentPath(val parent: String, val id: String)
