// Stand-in for the Flutter engine's platform plugin, which no registry serves: only what PlatformDispatcher calls.
package io.flutter.plugin.platform

import android.app.Activity

/** The platform plugin of [a]: [b] applies the system UI flags [e]. */
class e(val a: Activity) {
    var e = 0

    fun b() {
        a.window.decorView.systemUiVisibility = e
    }
}
