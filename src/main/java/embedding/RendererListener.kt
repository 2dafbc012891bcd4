/*
 * Declares the callbacks for a renderer being set and the listener being cleared.
 */
package embedding

import io.flutter.embedding.engine.renderer.h_2

/** Told when a renderer is set and when it goes. */
interface RendererListener {
    fun setRenderer(renderer: h_2)

    fun clearListener()
}
