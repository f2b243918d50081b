/*
 * Keeps one in-memory set of screen and flow state that any code reads and writes through the
 * companion's getInstance, which creates the object on its first call and returns that same object
 * afterwards. Nothing here is persisted, so every value goes back to its default when the process
 * restarts. Many properties carry JvmName renames because the class also declares explicit getX
 * and setX functions. Without those renames, the property accessors and the functions would
 * compile to the same JVM signatures.
 */
package com.dorbedex.dorbedex

import android.graphics.Bitmap
import android.net.Uri
import app.organisation.search.OrganisationDeepLinkSuccess

/*
 * Application state models for holding application data.
 */
class AppState private constructor() {

    /**
     * The getter is exposed to Java as getCapturedBitmap, and setCapturedImage below writes this
     * same field.
     */
    @get:JvmName("getCapturedBitmap")
    var profileBitmap: Bitmap? = null
    /**
     * The setter is renamed so it does not clash with the explicit setImageUri function below.
     */
    @get:JvmName("getCroppedImageUri") @set:JvmName("assignImageUri")
    var imageUri: Uri? = null
    @set:JvmName("assignLeftBitmap")
    var leftBitmap: Bitmap? = null
    @set:JvmName("assignRightBitmap")
    var rightBitmap: Bitmap? = null
    @set:JvmName("assignOverlayBitmap")
    var overlayBitmap: Bitmap? = null
    var caption: String = ""
    @set:JvmName("assignTitle")
    var title = ""
    var subtitle = ""
    var footer = ""

    /**
     * cache can only be replaced through updateCache or setMap, and both swap in a whole map
     * instead of merging keys.
     */
    var cache: HashMap<String, Any?> = hashMapOf()
        private set

    var errorMessage = ""
    var pin: String =""
    var pinned: Boolean = false
    /**
     * Renaming both accessors frees the JVM names getActive and setActive for the explicit
     * functions below; the other renamed properties follow the same rule for their own explicit
     * getters and setters.
     */
    @get:JvmName("activeValue") @set:JvmName("assignActive")
    var active: Boolean = false
    @get:JvmName("visibleValue") @set:JvmName("assignVisible")
    var visible = false
    @get:JvmName("confirmedValue") @set:JvmName("assignConfirmed")
    var confirmed =false
    @set:JvmName("assignLoading")
    var loading = false
    var refreshing = false
    var editing = false
    var expanded = false
    @set:JvmName("assignSelected")
    var selected = false
    @get:JvmName("enabledValue") @set:JvmName("assignEnabled")
    var enabled = false
    @get:JvmName("lockedValue") @set:JvmName("assignLocked")
    var locked = false
    @get:JvmName("verifiedValue") @set:JvmName("assignVerified")
    var verified = false
    var synced = false
    var updated = false
    var uploaded = false
    var downloaded = false
    var shared = false
    var saved = false
    var deleted = false
    @get:JvmName("archivedValue")
    var archived = false
    var restored = false
    var scanned = false
    var imported = false
    @get:JvmName("exportedValue") @set:JvmName("assignExported")
    var exported = false
    var paired = false
    var registered = false
    var linked = false
    @set:JvmName("assignDismissed")
    var dismissed = false
    var mode: String =""
    var message: String =""
    var notified = false
    var currentPasscode = ""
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
    var listener: OrganisationDeepLinkSuccess? = null
    var signedIn = false
    var onboarded = false
    var migrated = false

    @get:JvmName("codeValue") @set:JvmName("assignCode")
    var code: String? = null
    @set:JvmName("assignSticky")
    var sticky = false
    @set:JvmName("assignSecure")
    var secure = false
    @get:JvmName("focusedValue") @set:JvmName("assignFocused")
    var focused = false
    @set:JvmName("assignEmail")
    var email: String? = null
    @set:JvmName("assignAccessCode")
    var accessCode: String? = null
    var deepLinkEmail: String? = null
    var isDeepLinkLoginPending = false
    var isDeleteAccount = false
    var isFromDeepLinkingLogin = false
    var isFromInviteFlow = false
    var isFromLockScreen = false
    var isFromOrganization = false
    var isFromPeoplePage = false
    var isFromScanSn = false
    var isFromWidgetsLogin = false
    var isLockRequested = false
    var shouldRefreshDashboard = false
    var published = false
    @set:JvmName("assignPrivileged")
    var privileged = false
    var required = false
    var metaDataLoaded = false
    var scrolled = false
    var pendingLock = false
    var sourceName: String? = null
    var hidden = false
    @set:JvmName("assignReset")
    var reset = false
    @set:JvmName("assignTicked")
    var ticked = false
    @set:JvmName("assignSorted")
    var sorted = false
    @set:JvmName("assignRegionChanged")
    var regionChanged = false
    var authenticated = false
    var cardFlowActive = false
    var checked = false
    var photoUploadInProgress = false
    var refreshCards = false
    var refreshDashboard = false
    var refreshNotifications = false

    /**
     * Each is-property reads and writes the same backing field as its plain twin. The setters of
     * isVisible, isLocked, isVerified and isExported are renamed because their default names
     * setVisible, setLocked, setVerified and setExported are already taken by explicit functions.
     */
    var isConfirmed: Boolean get() = confirmed; set(value) { confirmed = value }
    var isEnabled: Boolean get() = enabled; set(value) { enabled = value }
    var isVisible: Boolean get() = visible; @JvmName("assignIsVisible") set(value) { visible = value }
    var isLocked: Boolean get() = locked; @JvmName("assignIsLocked") set(value) { locked = value }
    var isVerified: Boolean get() = verified; @JvmName("assignIsVerified") set(value) { verified = value }
    var isExported: Boolean get() = exported; @JvmName("assignIsExported") set(value) { exported = value }

    fun getActive() = active
    fun setActive(value: Boolean) { active = value }
    fun getVisible() = visible
    fun setVisible(value: Boolean) { visible = value }
    fun getArchived() = archived
    fun getExported() = exported
    fun setExported(value: Boolean) { exported = value }
    fun setLocked(value: Boolean) { locked = value }
    fun setVerified(value: Boolean) { verified = value }
    fun setDismissed(value: Boolean) { dismissed = value }
    fun setLoading(value: Boolean) { loading = value }
    fun setSelected(value: Boolean) { selected = value }
    fun setTitle(value: String) { title = value }
    fun setLeftBitmap(bitmap: Bitmap?) { leftBitmap = bitmap }
    fun setRightBitmap(bitmap: Bitmap?) { rightBitmap = bitmap }
    fun setOverlayBitmap(bitmap: Bitmap?) { overlayBitmap = bitmap }
    fun setImageUri(uri: Uri?) { imageUri = uri }
    fun setCode(value: String?) { code = value }
    fun getCode() = code
    fun setSticky(value: Boolean) { sticky = value }
    fun setSecure(value: Boolean) { secure = value }
    fun setFocused(value: Boolean) { focused = value }
    fun getFocused() = focused
    fun setEmail(value: String?) { email = value }
    fun setAccessCode(value: String?) { accessCode = value }
    fun setReset(value: Boolean) { reset = value }
    fun setTicked(value: Boolean) { ticked = value }
    fun setSorted(value: Boolean) { sorted = value }
    fun setRegionChanged(value: Boolean) { regionChanged = value }
    fun setPrivileged(value: Boolean) { privileged = value }
    /**
     * Copies the argument into a new HashMap first, so later edits to the caller's map do not
     * reach cache.
     */
    fun setMap(map: Map<String, Any?>) = updateCache(HashMap(map))

    /** Camera results: raw shot, rotated photo, its preview and the 1:1 overlay. */
    fun setRawImage(bitmap: Bitmap?) { leftBitmap = bitmap }
    /**
     * These four write the same fields as profileBitmap and the left, right and overlay setters,
     * so a camera result and a later setLeftBitmap, for example, overwrite each other.
     */
    fun setCapturedImage(bitmap: Bitmap?) { profileBitmap = bitmap }
    fun setPreviewImage(bitmap: Bitmap?) { rightBitmap = bitmap }
    fun setSquareImage(bitmap: Bitmap?) { overlayBitmap = bitmap }

    /**
     * Stores the caller's map itself, so the caller and cache share later edits, unlike setMap.
     */
    fun updateCache(mHashMap: HashMap<String, Any?>) {
        cache = mHashMap
    }

    /**
     * count has no bounds, and decrementCount can take it below zero.
     */
    fun incrementCount() {
        count++
    }

    fun decrementCount() {
        count--
    }

    companion object {
        /**
         * Once created, the instance is held for the life of the process.
         */
        private var instance: AppState? = null

        /**
         * Returns the companion object itself, not an AppState.
         */
        val singletonAccess get() = this

        @JvmStatic
        fun getOrCreateInstance(): AppState? = getInstance()

        @JvmStatic
        fun getSharedInstance(): AppState = getInstance()!!

        @JvmStatic
        fun getInstance(): AppState? {
            if (instance == null) {
                instance = AppState()
            }
            return instance
        }
    }
}

/** The same in-memory state under the name some screens use. */
typealias SettingsManager = AppState
