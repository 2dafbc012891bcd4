// Stand-in for a Flutter engine class, which no registry serves: only what PlatformDispatcher calls.
package io.flutter.plugin.editing

import model.DocumentPath

/** The collection parents of each id, in [b]. */
class l_2(val kind: Int) {
    val b = HashMap<String, HashSet<String>>()

    fun k(path: DocumentPath) {
        b.getOrPut(path.id) { HashSet() }.add(path.parent)
    }
}
