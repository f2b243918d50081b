package builtins

import storage.StorageManager

/** Holds the built-in declarations, made with [storageManager]. */
open class BuiltIns(protected val storageManager: StorageManager) {
    /** Null until [createModule] runs; then whether the fallback module was asked for. */
    var isFallbackModule: Boolean? = null
        private set

    /**
     * Sets isFallbackModule; a later call overwrites the earlier value.
     */
    fun createModule(isFallback: Boolean) {
        isFallbackModule = isFallback
    }
}
