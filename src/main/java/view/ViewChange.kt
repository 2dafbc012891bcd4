package view

import model.Document

/** A change of [type] to [document] in a view. */
data class ViewChange(val type: ChangeType, val document: Document)
