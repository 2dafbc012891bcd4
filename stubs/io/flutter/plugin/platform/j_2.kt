// Stand-in for the Flutter engine's platform views controller, which no registry serves: only what PlatformDispatcher calls.
package io.flutter.plugin.platform

import android.util.SparseArray
import android.view.View

/** The platform views, by id in [n]. */
class j_2 {
    val n = SparseArray<View>()
}
