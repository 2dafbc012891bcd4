/*
 * Declares a store that tracks document indexes, the progress offset of each collection group or
 * query target, and the parent collections recorded under each id. Callers forward document paths
 * to record parents and read them back by id, and they set or read offsets by group.
 */
package index

import model.DocumentPath
import model.IndexDefinition
import model.IndexOffset
import sorted.DocumentMap
import view.QueryTarget

/** Keeps the indexes of documents and the collection parents of each id. */
interface IndexStore {
    fun start()

    fun onReset()

    fun onAttach(queryTarget: QueryTarget)

    fun onDetach()

    fun forwardEvent(path: DocumentPath)

    fun getValuesForKey(key: String): List<String>

    fun onChange(index: IndexDefinition)

    fun onRemove(index: IndexDefinition)

    fun getItems(): Collection<*>

    fun getName(): String?

    fun listEntries(queryTarget: QueryTarget): List<*>?

    fun getPriority(queryTarget: QueryTarget): Int

    fun getStatus(group: String): IndexOffset

    fun getStatusFor(queryTarget: QueryTarget): IndexOffset

    fun setStatus(group: String, offset: IndexOffset)

    fun onSignal(documents: DocumentMap)
}
