package storage

interface StorageManager {
    fun createCache(): StorageCache
}

/** Values kept once computed. */
class StorageCache

/** A storage manager known by [debugName] in logs. */
class NamedStorageManager(private val debugName: String) : StorageManager {
    /**
     * Each call gives a new cache; none is shared between calls.
     */
    override fun createCache(): StorageCache = StorageCache()

    override fun toString(): String = debugName
}
