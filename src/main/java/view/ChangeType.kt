/*
 * Lists the kinds of change that a view records for one document.
 */
package view

/** The kinds of change to a document in a view. */
enum class ChangeType {
    REMOVED,
    ADDED,
    MODIFIED,
    METADATA,
}
