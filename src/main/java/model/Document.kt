package model

/** A document: its [key] and its [data]. */
data class Document(val key: String, val data: Any?)
