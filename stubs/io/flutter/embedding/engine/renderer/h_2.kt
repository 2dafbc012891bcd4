// Stand-in for the Flutter engine's renderer, which no registry serves.
package io.flutter.embedding.engine.renderer

/** The renderer. */
class h_2
