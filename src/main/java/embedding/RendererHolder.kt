/*
 * Holds a nullable renderer that a listener sets and clears.
 */
package embedding

import io.flutter.embedding.engine.renderer.h_2

/** Holds the renderer in use, if any. */
class RendererHolder {
    var renderer: h_2? = null
}
