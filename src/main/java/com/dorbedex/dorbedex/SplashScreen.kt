/*
 * Decides what happens on app launch: it first gates entry behind a passcode screen, a fingerprint
 * prompt or a set-PIN dialog, then loads regions and routes the user onward. checkLockStatus runs
 * from onCreate and every unlock path ends in loadRegionsAndProceed. That method reads regions
 * from the local database, or asks the server for them through RegionsRepository when none are
 * stored. Server replies come back as Otto bus events, which arrive only while the activity is
 * registered between onResume and onPause. Every event handler shown ends in navigateToNextScreen
 * on its normal path. That method opens the dashboard or the ID-card welcome screen, depending on
 * values held in EncryptedPrefs.
 */
package com.dorbedex.dorbedex

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.telsanor.model.submodel.User as DashboardUser
import com.login.BusProvider
import com.login.LoginView
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.DateFormats
import com.utilities.DeviceID
import com.utilities.DialogTwoButton
import com.utilities.DialogTwoButtonClickListener
import com.utilities.LocaleManager
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.pushnotification.NotificationDataPayloadModel
import fingerprint.FingerprintHelper
import helpers.ActivityHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.regions.ErrorInfo
import app.regions.ErrorMessage
import app.regions.RegionsDataHolder
import app.regions.RegionsRepository
import app.regions.RegistrationHolder
import app.prefs.EncryptedPrefs
import timber.log.Timber
import com.squareup.otto.Subscribe
import java.util.Date

@SuppressLint("CustomSplashScreen")
class SplashScreen : AppCompatActivity(), LoginView, FingerprintHelper.Callback {

    companion object {
        private const val TAG = "SplashScreen"

    }

    /**
     * Stays null until resetState creates it, so showLoading2 does nothing before resetState has
     * run.
     */
    private var progressDialog: ProgressDialogFragment? = null

    private val preferences: EncryptedPrefs by lazy { EncryptedPrefs() }
    /**
     * Assigned in onCreate inside a try block; if that block throws before the assignment, any
     * later read of this property throws UninitializedPropertyAccessException.
     */
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo

    private val registrationManager: RegionsRepository = RegionsRepository()

    /**
     * Resolves to the activity itself, not the application context.
     */
    private val appContext: Context by lazy { this }
    /**
     * Evaluates to null when the FingerprintHelper constructor throws, so callers must treat a
     * missing helper as no fingerprint support.
     */
    private val fingerprintHelper: FingerprintHelper? by lazy {
        try {
            FingerprintHelper(appContext, this, this)
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    // The passcode screen either unlocks the app (RESULT_OK) or closes it (RESULT_CANCELED).
    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            when (result.resultCode) {
                // Unlocking with the passcode goes through the same path as a device that has no
                // lock.
                RESULT_OK -> loadRegionsAndProceed()
                RESULT_CANCELED -> finish()
            }
        }


    private fun authenticateFingerprint() {
        // Only reached from checkLockStatus after canAuthenticate returned true, which needs a
        // non-null helper, so the !! holds on that path.
        fingerprintHelper!!.authenticate()
    }

    private fun showSetPinDialog() {
        DialogTwoButton(
            this,
            getString(R.string.attention),
            getString(R.string.set_pin_message),
            resources.getString(R.string.continue_text),
            resources.getString(R.string.set_app_pin),
            true,
            1,
            R.drawable.ic_set_pin,
            object : DialogTwoButtonClickListener {
                override fun onPositiveClicked() {
                    // Both buttons store IS_NOT_LOCKED under KEY_IS_DEVICE_PIN, so on the next
                    // launch checkLockStatus skips the fingerprint and dialog branch.
                    lifecycleScope.launch(Dispatchers.IO) {
                        preferences.putString(applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")

                        withContext(Dispatchers.Main) {
                            loadRegionsAndProceed()
                        }

                    }
                }

                override fun onNegativeClicked() {
                    lifecycleScope.launch(Dispatchers.IO) {
                        preferences.putString(applicationContext, "KEY_IS_DEVICE_PIN", "IS_NOT_LOCKED")

                        withContext(Dispatchers.Main) {
                            // The action is set before proceeding, so that code running after
                            // navigation can see the request.
                            Constants.actionEnum = ActionEnum.OPEN_SECURITY_SETTINGS
                            loadRegionsAndProceed()
                        }

                    }
                }
            }).show(supportFragmentManager, null)

    }


    /**
     * Without a stored SUCCESS_DASHBOARD value the user goes to WelcomeAddIdCard; otherwise the
     * dashboard opens and any push payload is passed on to it.
     */
    private fun navigateToNextScreen() {
        if (preferences.getString(this, "SUCCESS_DASHBOARD").isNotEmpty()) {
            Utils.addCustomKeyToFirebaseCrashlytics(this, preferences)
            val bundle = Bundle()
            val extras: Bundle? = intent.extras

            // A push payload from the launching intent is copied into the bundle that goes to the
            // dashboard; an absent or null payload leaves the bundle empty.
            if (extras != null && extras.containsKey("PUSH_NOTIFICATION_PAYLOAD")) {
                val payload: NotificationDataPayloadModel? =
                    extras.getParcelable("PUSH_NOTIFICATION_PAYLOAD")
                if (payload != null) {
                    bundle.putParcelable("PUSH_NOTIFICATION_PAYLOAD", payload)
                    Timber.d("NOTIFICATION::$TAG::Push Notification Payload: $payload")
                }
            }



            val firstName = preferences.getString(this, "USER_FIRST_NAME")
            val lastName = preferences.getString(this, "USER_LAST_NAME")
            // If either name is empty, the user counts as not registered. Both flags are written
            // before the dashboard starts, and the IS_NOT_REGISTERED key is passed to it as a
            // boolean.
            if (firstName.isEmpty() || lastName.isEmpty()) {
                lifecycleScope.launch {
                    preferences.putBoolean(
                        this@SplashScreen,
                        "IS_PIN_NOT_SET",
                        false
                    )
                    preferences.putBoolean(
                        this@SplashScreen,
                        "IS_NOT_REGISTERED",
                        true
                    )
                    withContext(Dispatchers.Main) {
                        UtilsNew.startActivityPassBoolean(
                            this@SplashScreen,
                            DashboardNativeActivity::class.java,
                            bundle,
                            "IS_NOT_REGISTERED"
                        )
                        finish()
                    }

                }

                // These analytics calls run straight after the coroutine is launched; they do not
                // wait for the dashboard to start.
                Analytics.logUserNotRegistered(this)
                Analytics.logEvent(Analytics.USER_STATE_EVENT, "state", "User Not Logged in/Registered")
            } else {
                Utils.startActivityFinish(this, DashboardNativeActivity::class.java, bundle, true)
                Analytics.logUserLoggedIn(this)
                Analytics.logEvent(Analytics.USER_STATE_EVENT, "state", "User Already Logged in")

            }

        } else {
            Utils.startActivityFinish(this, WelcomeAddIdCard::class.java, null, true)
        }

    }

    /**
     * Run after regions are stored. The server reply arrives as a RegistrationHolder or
     * ErrorMessage bus event.
     */
    private fun sendRegistrationWithEmails() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val alternateEmailsList: ArrayList<String> = ArrayList()
                alternateEmailsList.addAll(preferences.getStringList("ALTERNATE_EMAILS"))
                // The primary EMAIL_ID goes last, after all the alternate emails; for example,
                // alternates [a, b] with primary p send [a, b, p].
                alternateEmailsList.add(preferences.getString(this@SplashScreen, "EMAIL_ID"))

                val versionCodeName: String = Utils.getVersionCodeName(this@SplashScreen, false)
                val token: String = getString(R.string.app_type)
                val pushToken: String =
                    preferences.getString(this@SplashScreen, "USER_TOKEN")
                val pushprovider: String =
                    preferences.getString(this@SplashScreen, "DEVICE_TOKEN")
                val deviceId: String = DeviceID().getDeviceId(this@SplashScreen)
                val region: String =
                    preferences.getString(this@SplashScreen, "DEFAULT_REGION")

                registrationManager.registerRegions(
                    this@SplashScreen,
                    "YOUR_APP_ID",
                    versionCodeName,
                    token,
                    pushToken,
                    pushprovider,
                    deviceId,
                    region,
                    alternateEmailsList,
                    this@SplashScreen
                )
            } catch (e: Exception) {
                // Failures are only logged, so no bus event and no navigation follow from this
                // call.
                Timber.e(e)
            }
        }
    }

    /**
     * Requests the region list; the reply arrives as a RegionsDataHolder or ErrorInfo event, and
     * both end in navigation.
     */
    private fun sendDeviceRegistration() {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    registrationManager.fetchRegions(
                        this@SplashScreen,
                        "YOUR_APP_ID",
                        Utils.getVersionCodeName(this@SplashScreen, false),
                        getString(R.string.app_type),
                        "",
                        "phone",
                        DeviceID().getDeviceId(this@SplashScreen),
                        this@SplashScreen
                    )
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    /**
     * Every unlock path ends here, and isAppLocked is cleared first. Regions matter only for a
     * user with a stored SUCCESS_DASHBOARD value. A stored region list goes straight to
     * navigation. An empty list, or a read that throws, asks the server instead.
     */
    private fun loadRegionsAndProceed() {
        Constants.isAppLocked = false
        if (preferences.getString(this, "SUCCESS_DASHBOARD").isNotEmpty()) {
            lifecycleScope.launch {
                try {
                    val regionList = withContext(Dispatchers.IO) {
                        databaseHelper.getRegionList()
                    }

                    if (regionList.isNotEmpty()) {
                        navigateToNextScreen()
                    } else {
                        sendDeviceRegistration()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error fetching region list from DB")
                    sendDeviceRegistration()
                }
            }
        } else {
            // With no SUCCESS_DASHBOARD value, navigateToNextScreen always opens WelcomeAddIdCard,
            // so no regions are loaded.
            navigateToNextScreen()
        }
    }


    /**
     * Always true, so the keep-on-screen condition in onCreate is always false and the system
     * splash is not held.
     */
    private fun isCheckComplete(): Boolean {
        return true
    }

    /**
     * KEY_IS_LOCKED is checked before KEY_IS_DEVICE_PIN, so the app passcode wins when both are
     * set. Values are compared case-insensitively with IS_LOCKED, and a missing value counts as
     * unlocked.
     */
    private fun checkLockStatus() {
        try {
            Utils.checkCrashTracker()

            lifecycleScope.launch(Dispatchers.IO) {
                val isDevicePin: Boolean = preferences.getString(applicationContext, "KEY_IS_DEVICE_PIN").equals("IS_LOCKED", ignoreCase = true)
                val isLocked: Boolean = preferences.getString(applicationContext, "KEY_IS_LOCKED").equals("IS_LOCKED", ignoreCase = true)

                if (isLocked) {
                    // Switch to Main thread for UI operation
                    withContext(Dispatchers.Main) {
                        val passcodeIntent = Intent(applicationContext, PassCodeActivity::class.java)
                        activityResultLauncher.launch(passcodeIntent)
                    }
                } else if (isDevicePin) {
                    // A null helper counts as no fingerprint, so the set-PIN dialog is shown
                    // instead.
                    val hasFingerPrint = fingerprintHelper?.canAuthenticate() ?: false

                    if (hasFingerPrint) {
                        withContext(Dispatchers.Main) {
                            authenticateFingerprint()
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            showSetPinDialog()
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        loadRegionsAndProceed()
                    }
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown before the coroutine starts reach this catch; in that case
            // the app proceeds without any lock check.
            loadRegionsAndProceed()
            Timber.tag(TAG).e(e)
        }
    }


    /**
     * A failed attempt is only logged and the activity stays open, whereas onAuthenticationError
     * closes it.
     */
    override fun onAuthenticationFailed() {
        Timber.e("Fingerprint authentication failed")
    }

    override fun hideLoading2() {
        try {
            // Dismissing only when the dialog is added and the activity is not finishing avoids
            // acting on a fragment that is not attached.
            if (!isFinishing && progressDialog != null && progressDialog!!.isAdded) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onAuthenticationError(errorCode: Int, error: String) {
        try {
            finish()

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Clears the shared lock flag before continuing down the normal region and navigation path.
     */
    override fun onPinUnlocked() {
        Constants.isLocked=false;
        loadRegionsAndProceed()
    }

    override fun showLoading2() {

        if (!isFinishing && progressDialog != null && !progressDialog!!.isAdded) {
            progressDialog!!.show(supportFragmentManager, "ProgressDialogFragment")
        }
    }

    /**
     * A failed region fetch still lets the user continue.
     */
    @Subscribe
    fun onGetRegionsErrorServerEvent(errorResponseEvent: ErrorInfo?) {
        navigateToNextScreen()
    }

    @Subscribe
    fun onGetRegionsRegistrationErrorServerEvent(errorResponseEvent: ErrorMessage?) {
        navigateToNextScreen()
    }


    /**
     * A status other than "success" (compared case-insensitively) returns with no navigation.
     * Otherwise distinct regions are collected, each user's email is stored under its region, and
     * the region of the newest registration is remembered.
     */
    @Subscribe
    fun onGetRegionsRegistrationSuccessServerEvent(
        regionRegistrationsResponseEvent: RegistrationHolder?
    ) {
        regionRegistrationsResponseEvent?.let { event ->
            if (!event.registrationBody.status.equals("success", ignoreCase = true)) return

            // This scope is not tied to the activity lifecycle, so the work is not cancelled if
            // the activity is destroyed.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val regionSet = mutableSetOf<String>()
                    var latestDateString: Date? = null
                    var latestRegion: String? = null

                    val registrations = event.registrationBody.registrations
                    registrations?.forEach { registration ->
                        val region = registration.region
                        region?.let { regionSet.add(it) }

                        registration.users?.forEach { user ->
                            val dashboardUser = DashboardUser().apply {
                                setEmail(user.email)
                            }

                            databaseHelper.insertUserInfo(dashboardUser, null, region)

                            // Remember the region of the most recent registration
                            val registeredAt = DateFormats().convertStringDateInToIsoFormat(user.registeredAt)
                            // A strict before() keeps the first of equal dates; for example, users
                            // at 10:00 in A, then 12:00 in B, then 12:00 in C give B. Dates that
                            // do not parse are skipped, and latestRegion stays null if none parse.
                            if (registeredAt != null && (latestDateString == null || latestDateString!!.before(registeredAt))) {
                                latestDateString = registeredAt
                                latestRegion = region
                            }
                        }
                    }

                    // Saves the region list in set order together with the latest region.
                    preferences.saveRegions(this@SplashScreen,
                        ArrayList(regionSet),
                        latestRegion
                    )

                    withContext(Dispatchers.Main) {
                        navigateToNextScreen()
                    }
                } catch (e: Exception) {
                    // On failure nothing is saved and no navigation follows.
                    Timber.e(e, "Error processing region registration response")
                }
            }
        }
    }

    @Subscribe
    fun onGetRegionsSuccessServerEvent(getRegionsDataResponseEvent: RegionsDataHolder?) {
        getRegionsDataResponseEvent?.let { event ->
            try {
                // An empty or missing region list stores nothing and proceeds without regions.
                // Regions are inserted before navigation and before the email registration.
                event.regionsData.regions?.takeIf { it.isNotEmpty() }?.let { regionList ->
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            // A failed insert is logged and the flow still continues to navigation
                            // and registration.
                            databaseHelper.insertRegionTable(regionList)
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                        navigateToNextScreen()
                        sendRegistrationWithEmails()
                    }
                } ?: navigateToNextScreen()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }


    /**
     * Must run before showLoading2 for the progress dialog to appear; an existing dialog is
     * reused.
     */
    override fun resetState() {
        if (!isFinishing && progressDialog == null) {
            progressDialog = ProgressDialogFragment()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources are resolved with the language LocaleManager reports for newBase, so every
        // string this activity loads follows that language.
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // installSplashScreen must be called before super.onCreate.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        try {
            preferences.init(applicationContext)
            // Clears the current region on every launch, before any region logic runs.
            preferences.removeValue(this, "CURRENT_REGION")
            databaseHelper = DatabaseHelperDashBoardInfo.getInstance(applicationContext)

            Utils.setTheme(preferences, this)

        } catch (e: Exception) {
            Timber.e(e)
        }



        ActivityHelper.setup(this)
        Analytics.initialize(this)

        Utils.setWindowFlags(this)


        // Lock checking starts only after preferences, the database helper and analytics are set
        // up.
        splashScreen.setKeepOnScreenCondition { !isCheckComplete() }
        checkLockStatus()
    }

    override fun onPause() {
        try {
            super.onPause()
            // Unregistering on pause means bus events sent while paused do not reach this
            // activity.
            BusProvider.getInstance().unregister(this)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onResume() {
        try {
            super.onResume()
            // Registering on resume lets the region subscribers above receive server replies.
            BusProvider.getInstance().register(this)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }
}
