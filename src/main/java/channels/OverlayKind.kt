/*
 * Names the two system overlays that a caller can ask to keep on screen.
 */
package channels

/** The system overlays that stay shown: the status bar on top, the navigation bar at the bottom. */
enum class OverlayKind {
    TOP,
    BOTTOM,
}
