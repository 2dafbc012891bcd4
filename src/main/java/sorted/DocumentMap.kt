package sorted

import java.util.SortedMap
import model.Document

/** Documents sorted by key. */
typealias DocumentMap = SortedMap<String, Document>
