/*
 * Key-value storage for the app, opened once per process into a static store that every instance
 * reuses. getPreferences opens it under a double-checked lock, trying encrypted preferences first
 * and falling back to a plain file if that throws. Accessors go through prefs, which uses the open
 * store or opens it from the given context. With neither, reads return empty defaults and writes
 * are dropped. Lists and maps are stored as JSON strings through Gson.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

/**
 * The app's preferences, kept in EncryptedSharedPreferences. Where the AndroidKeyStore is missing
 * (Robolectric), plain SharedPreferences stand behind it. All instances share one store, opened by
 * the first call that passes a context.
 */
class EncryptedPrefs {

    companion object {
        private const val FILE_NAME = "encrypted_prefs"
        /**
         * Volatile, so a store published by one thread is seen by other threads' lock-free reads.
         */
        @Volatile private var store: SharedPreferences? = null
    }

    fun init(context: Context?) { getPreferences(context) }

    fun initPreferences(context: Context?) = init(context)

    fun getPreferences(context: Context?): SharedPreferences {
        // Fast path without the lock. The second check inside the lock stops two threads that both
        // missed here from opening the store twice.
        store?.let { return it }
        synchronized(EncryptedPrefs::class.java) {
            store?.let { return it }
            // Throws NullPointerException when no store is open and context is null. The
            // application context is used so the cached store does not hold an activity.
            val app = context!!.applicationContext ?: context
            val opened = try {
                val key = MasterKey.Builder(app).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
                EncryptedSharedPreferences.create(app, FILE_NAME, key,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
            } catch (e: Exception) {
                Timber.e(e)
                // A different file name, so values written here are kept apart from the encrypted
                // file.
                app.getSharedPreferences(FILE_NAME + "_plain", Context.MODE_PRIVATE)
            }
            store = opened
            return opened
        }
    }

    /**
     * Null only when no store is open and context is null; callers then return their defaults.
     */
    private fun prefs(context: Context?): SharedPreferences? = store ?: context?.let { getPreferences(it) }

    fun getString(context: Context?, key: String): String = prefs(context)?.getString(key, "") ?: ""
    fun getString2(context: Context?, key: String): String = getString(context, key)
    /**
     * The region is appended directly: key TOKEN with region eu reads TOKENeu, and a null region
     * reads TOKENnull. A missing or empty regional value falls back to the plain key.
     */
    fun getStringForRegion(context: Context?, key: String, region: String?): String = getString(context, key + region).ifEmpty { getString(context, key) }
    fun getRegionString(context: Context?, key: String, region: String?): String = getStringForRegion(context, key, region)

    /**
     * apply writes to disk asynchronously, and the in-memory value changes at once.
     */
    fun putString(context: Context?, key: String, value: String?) { prefs(context)?.edit()?.putString(key, value)?.apply() }
    fun putString2(context: Context?, key: String, value: String?) = putString(context, key, value)
    fun putStringValue(context: Context?, key: String, value: String?) = putString(context, key, value)

    /**
     * A missing key reads as false, 0 or 0L in the getters below.
     */
    fun getBoolean(context: Context?, key: String): Boolean = prefs(context)?.getBoolean(key, false) ?: false
    fun getBoolean2(context: Context?, key: String): Boolean = getBoolean(context, key)
    fun putBoolean(context: Context?, key: String, value: Boolean) { prefs(context)?.edit()?.putBoolean(key, value)?.apply() }
    fun putBoolean2(context: Context?, key: String, value: Boolean) = putBoolean(context, key, value)

    fun getInt(context: Context?, key: String): Int = prefs(context)?.getInt(key, 0) ?: 0
    fun getInt2(context: Context?, key: String): Int = getInt(context, key)
    fun putInt(context: Context?, key: String, value: Int) { prefs(context)?.edit()?.putInt(key, value)?.apply() }

    fun getLong(context: Context?, key: String): Long = prefs(context)?.getLong(key, 0L) ?: 0L
    fun getLong2(context: Context?, key: String): Long = getLong(context, key)
    fun putLong(context: Context?, key: String, value: Long) { prefs(context)?.edit()?.putLong(key, value)?.apply() }
    fun putLong2(context: Context?, key: String, value: Long) = putLong(context, key, value)

    /**
     * A null list is stored as "[]", and null elements become JSON nulls.
     */
    fun putList(context: Context?, key: String, list: List<String?>?) = putString(context, key, Gson().toJson(list ?: emptyList<String>()))
    fun putStringList(context: Context?, key: String, list: List<String?>?) = putList(context, key, list)
    fun saveList(context: Context?, key: String, list: List<String?>?) = putList(context, key, list)
    fun getList(key: String): ArrayList<String> {
        // Reads only the already-open store and takes no context, so before any init it returns an
        // empty list.
        val json = store?.getString(key, null) ?: return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<String>>() {}.type) ?: ArrayList()
    }
    fun getStringList(key: String): ArrayList<String> = getList(key)

    fun putMap(context: Context?, key: String, map: Map<String, String?>) = putString(context, key, Gson().toJson(map))
    fun getMap(context: Context?, key: String): HashMap<String, String?> {
        // A missing key or an unopened store gives an empty map.
        val json = prefs(context)?.getString(key, null) ?: return HashMap()
        return Gson().fromJson(json, object : TypeToken<HashMap<String, String?>>() {}.type) ?: HashMap()
    }

    fun containsKey(key: String, context: Context?): Boolean = prefs(context)?.contains(key) ?: false
    fun contains(key: String, context: Context?): Boolean = containsKey(key, context)
    fun hasKey(key: String, context: Context?): Boolean = containsKey(key, context)

    fun remove(context: Context?, key: String) { prefs(context)?.edit()?.remove(key)?.apply() }
    fun remove2(context: Context?, key: String) = remove(context, key)
    fun removeValue(context: Context?, key: String) = remove(context, key)

    /** The regions the user is registered in, and the latest registered one as the default. */
    fun saveRegions(context: Context?, regions: List<String?>?, latestRegion: String?) {
        putList(context, "USER_REGION_LIST", regions)
        // A null latestRegion leaves the previous default in place.
        if (latestRegion != null) putString(context, "DEFAULT_REGION", latestRegion)
    }
    fun migrateRegions(context: Context?, regions: List<String?>?, latestRegion: String?) = saveRegions(context, regions, latestRegion)

    /** Clears the user's preferences on logout; the database passphrase stays, as the database file does. */
    fun migrateLegacyPreferences(context: Context?) {
        // With no store and no context, nothing is cleared.
        val p = prefs(context) ?: return
        val pass = p.getString("DBPassPhrase", null)
        // The clear and the put share one editor, and Android applies clear before puts whatever
        // the call order, so the passphrase survives.
        p.edit().clear().apply { if (pass != null) putString("DBPassPhrase", pass) }.apply()
    }
}
