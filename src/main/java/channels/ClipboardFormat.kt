/*
 * Lists the clipboard formats that a read can ask for, which is plain text alone.
 */
package channels

/** The clipboard formats that can be read. */
enum class ClipboardFormat {
    PLAIN_TEXT,
}
