package com.dorbedex.dorbedex

import android.graphics.Bitmap
import android.net.Uri
import app.organisation.search.OrganisationDeepLinkSuccess

/*
 * Application state models for holding application data.
 */
class AppState private constructor() {

    var profileBitmap: Bitmap? = null
    var imageUri: Uri? = null
    var leftBitmap: Bitmap? = null
    var rightBitmap: Bitmap? = null
    var overlayBitmap: Bitmap? = null
    var caption: String? = null
    var title = ""
    var subtitle = ""
    var footer = ""

    /**
     * The map can be replaced only through updateCache, which stores the given map itself rather
     * than a copy. Later changes by the caller show up here.
     */
    var cache: HashMap<String, Any?> = hashMapOf()
        private set

    var errorMessage = ""
    var pin: String =""
    var pinned: Boolean = false
    var active: Boolean = false
    var visible = false
    var confirmed =false
    var loading = false
    var refreshing = false
    var editing = false
    var expanded = false
    var selected = false
    var enabled = false
    var locked = false
    var verified = false
    var synced = false
    var updated = false
    var uploaded = false
    var downloaded = false
    var shared = false
    var saved = false
    var deleted = false
    var archived = false
    var restored = false
    var scanned = false
    var imported = false
    var exported = false
    var paired = false
    var registered = false
    var linked = false
    var dismissed = false
    var mode: String =""
    var message: String =""
    var notified = false
    var currentPasscode = ""
    /**
     * Count has no bounds, so decrementCount can take it below zero.
     */
    var count = 0
    var prompted = false
    var opened = false
    var closed = false
    var started = false
    var finished = false
    var cancelled = false
    var approved = false
    var rejected = false
    var submitted = false
    /**
     * The listener is held by the process-wide singleton, so it stays alive until it is cleared or
     * replaced.
     */
    var listener: OrganisationDeepLinkSuccess? = null
    var signedIn = false
    var onboarded = false
    var migrated = false

    fun updateCache(mHashMap: HashMap<String, Any?>) {
        cache = mHashMap
    }

    fun incrementCount() {
        count++
    }

    fun decrementCount() {
        count--
    }

    /**
     * The single instance is created on first access without locking. Two threads calling at once
     * can each create one and overwrite the other.
     */
    companion object {
        private var instance: AppState? = null

        @JvmStatic
        fun getInstance(): AppState? {
            if (instance == null) {
                instance = AppState()
            }
            return instance
        }
    }
}
