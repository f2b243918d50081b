package com.dorbedex.dorbedex

/** Whether a dashboard sync has been asked for. */
object SyncState {

    /**
     * This flag is held in memory only, so every new process starts with it false.
     */
    private var syncRequested = false

    fun setSyncRequested(requested: Boolean) {
        syncRequested = requested
    }

    fun isSyncRequested() = syncRequested
}
