/*
 * Runs process-wide startup for the app. It starts the startup initializer and analytics, then
 * queues sign-in setup and the dashboard database open on one single-thread executor. A one-time
 * reset, guarded by flags in the "PREF_OPEN" preferences, deletes the default preferences file,
 * the master-key keystore entry and the dashboard database, and a second flag gates database
 * encryption. It then applies the night mode from encrypted preferences, publishes this instance
 * and context through the companion, and registers ActivityWindowCallbacks so each activity
 * created afterwards gets window flags set in onActivityCreated.
 */
package com.dorbedex.dorbedex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import bootstrap.ContextRegistry
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.beldezo.sqlitedb.SQLCipherUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.login.SignInManager
import com.utilities.LocaleManager
import com.utilities.imageloader.cache.ImageLoader
import app.prefs.EncryptedPrefs
import androidx.security.crypto.MasterKeys
import app.settings.SettingsFragment
import startup.StartupInitializer
import timber.log.Timber
import java.io.File
import java.security.KeyStore
import java.util.concurrent.Executors

class Id123Application : Application() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    companion object {

        /**
         * Null until onCreate assigns it in its last try block, and the private setter means only
         * this class writes it. The JvmName keeps the getter apart from the JvmStatic
         * getAppContext so the JVM signatures do not clash.
         */
        @get:JvmName("appContextValue")
        var appContext: Context? = null
            private set

        /**
         * Same rules as appContext: assigned only in onCreate and null before then.
         */
        @get:JvmName("instanceValue")
        var instance: Id123Application? = null
            private set

        val context: Context? get() = appContext

        @JvmStatic fun getAppContext() = appContext

        @JvmStatic fun getInstance() = instance

        @JvmStatic fun getInstance3() = instance
    }

    /**
     * Builds the path of the default preferences file from dataDir and preferencesName.
     * File.delete returns false instead of throwing when the file is absent, and that result is
     * ignored.
     */
    private fun deletePreferencesFile() {
        try {
            val preferencesParentDirectory =
                "${applicationInfo.dataDir}/shared_prefs/"
            // For example, a package "a.b" gives
            // "/data/data/a.b/shared_prefs/a.b_preferences.xml".
            val preferencesPath = "$preferencesParentDirectory$preferencesName.xml"
            val filePreferences = File(preferencesPath)
            filePreferences.delete()
        } catch (e: Exception) {
            Timber.d(e.message)
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        try {
            StartupInitializer.initialize(this)
            firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        } catch (e: Exception) {
            Timber.Forest.tag("Id123Application").d(e)
        }

        // A single-thread executor runs tasks in the order they are submitted, so sign-in setup
        // finishes before the dashboard database task queued later starts.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            initLoginService(this)
        }

        // A separate plain preferences file holding one-time flags; it is not the file removed by
        // deletePreferencesFile, so the flags survive the reset.
        val isPrefClearedSharedPreferences = getSharedPreferences("PREF_OPEN", MODE_PRIVATE)
        val isPrefClearedBoolean =
            isPrefClearedSharedPreferences.getBoolean("isPrefCleared", false)
        // The flag is written with apply only after all deletions, so a crash partway through
        // makes the whole reset run again on the next launch.
        if (!isPrefClearedBoolean) {

            deletePreferencesFile()
            try {
                // An AndroidKeyStore must be loaded with a null parameter before entries can be
                // read or deleted.
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                keyStore.load(null)
                val keySpec: KeyGenParameterSpec = MasterKeys.AES256_GCM_SPEC
                keyStore.deleteEntry(keySpec.keystoreAlias)
            } catch (e: Exception) {
                Timber.Forest.d(e.message)
            }
            try {
                // deleteDatabase returns false when no such database exists; the result is only
                // logged.
                val isDeleted = applicationContext.deleteDatabase(DatabaseHelperDashBoardInfo.DATABASE_NAME)
                Timber.Forest.tag("Id123Application").d("Database Deleted : %s", isDeleted)
            } catch (e: Exception) {
                Timber.Forest.d(e.message)
            }

            val editor = isPrefClearedSharedPreferences.edit()
            editor.putBoolean("isPrefCleared", true)
            editor.apply()
        }

        val isPrefEncrypted = isPrefClearedSharedPreferences.getBoolean("isPrefEncrypted", false)

        val isDBEncrypted = isPrefClearedSharedPreferences.getBoolean("isDBEncrypted", false)
        Timber.Forest.tag("Id123Application").d("isDBEncrypted: $isDBEncrypted")
        // Encryption runs synchronously on the main thread and is attempted on every launch while
        // the flag stays false; failures are logged and startup continues.
        if (!isDBEncrypted) {
            try {
                Timber.Forest.tag("Id123Application").d("db is encrypted")
                SQLCipherUtils.encrypt(applicationContext)
            } catch (e: Exception) {
                Timber.Forest.d(e.message)
            }
        }


        try {
            // Queued after the encryption step above, so the database helper opens only after
            // encrypt has returned or failed.
            executor.execute {
                initDashboardDatabase(this)
            }
        } catch (e: Exception) {
            Timber.d("DatabaseHelperDashBoardInfo.getInstance: err: ${e.message}")
        }

        try {
            // Removes a leftover "isDBUpgraded" key; any error here is swallowed without logging.
            if (isPrefClearedSharedPreferences.contains("isDBUpgraded")) {
                isPrefClearedSharedPreferences.edit {
                    this.remove("isDBUpgraded")
                }
            }
        } catch (e: Exception) {
        }

        try {
            // applyDarkMode catches its own errors, so the region reset below still runs; the
            // stored region is cleared and the settings flag is reset on every launch.
            applyDarkMode(EncryptedPrefs(), this)

            EncryptedPrefs().remove2(this, "CURRENT_REGION")
            SettingsFragment.currentRegionID = false
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        } catch (e: Exception) {
            Timber.d(e.message)
        }

        try {
            // Companion accessors return null to any caller that runs before this point.
            instance = this
            appContext = this
            ImageLoader.init(this, true)
            registerLifecycleCallbacks()
            val lang: String = LocaleManager.getLanguage(applicationContext)
            LocaleManager.updateResources(applicationContext, lang)
            ContextRegistry.register(applicationContext)
        } catch (e: Exception) {
            Timber.Forest.tag("Id123Application").d(e)
        }
    }

    private fun initLoginService(idApplication: Id123Application) {
        SignInManager.initialize(idApplication.applicationContext)
    }

    private fun initDashboardDatabase(idApplication: Id123Application) {
        DatabaseHelperDashBoardInfo.getInstance(idApplication.applicationContext)
    }

    /**
     * Below API 28 light mode is forced. Otherwise a missing "DARK_MODE_SYSTEM_DEFAULT" key or a
     * true value follows the system setting, and a false value lets "DARK_MODE" choose; for
     * example, false with DARK_MODE true gives MODE_NIGHT_YES.
     */
    private fun applyDarkMode(sharedPreferenceData: EncryptedPrefs, context: Context) {
        try {
            sharedPreferenceData.initPreferences(context)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

                (context as Activity).window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                context.window.statusBarColor = Color.WHITE
            } else {
                if (sharedPreferenceData.containsKey("DARK_MODE_SYSTEM_DEFAULT", context)) {
                    val isDefaultSystemMode: Boolean =
                        sharedPreferenceData.getBoolean2(context, "DARK_MODE_SYSTEM_DEFAULT")

                    if (!isDefaultSystemMode) {
                        val isDarkMode: Boolean =
                            sharedPreferenceData.getBoolean2(context, "DARK_MODE")

                        if (isDarkMode) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                        }
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        } catch (e: Exception) {
            Timber.d(e.message)
        }
    }

    /**
     * Lazy so packageName is read on first use, after the base context is attached, rather than
     * during construction.
     */
    private val preferencesName: String by lazy { packageName + "_preferences" }

    private fun registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(ActivityWindowCallbacks())
    }
}
