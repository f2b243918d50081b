/*
 * Signs a user in from an email address, either typed or taken from a Microsoft account, through a
 * chain of server calls. The fragment is handed to each call, and the results are handled in its
 * Otto @Subscribe methods. A typed address is first saved, encrypted and sent off for its
 * registered regions. The chosen region is stored, and a check-user request is then made for the
 * address. A registered address has its auth token passed to Play Integrity, and the token that
 * comes back is sent with an authenticate request; success opens the code-entry screen, while an
 * unregistered address is offered registration instead. Each step runs in a small nested class
 * launched on lifecycleScope, and the steps share state through the fragment's fields and the
 * encrypted preferences.
 */
package app.ui

import android.content.Context
import android.os.Build
import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.organisation.search.OrganisationInteractor
import app.prefs.EncryptedPrefs
import app.regions.RegionsRepository
import app.regions.RegisteredRegionResult
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.RegistrationActivity
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.login.AuthenticateResultHolder
import com.login.LoginEmailDataResponseEvent
import com.login.PlayIntegrityToken
import com.login.SettingsManager
import com.squareup.otto.Subscribe
import com.utilities.AESEncryptionHelper
import com.utilities.SignInType
import com.zenmedex.model.Organization
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.login.AutoRegisterSuccessEvent
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.utilities.DeviceID
import com.utilities.LogType
import com.utilities.Utils
import com.utilities.UtilsNew
import android.content.Intent
import android.os.Bundle
import jwt.JwtParser
import com.dorbedex.dorbedex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Toast
import androidx.core.view.AccessibilityDelegateCompat
import androidx.lifecycle.lifecycleScope
import com.zenmedex.model.AdvancedFilters
import com.zalvenor.model.Region
import kotlinx.coroutines.launch

class LoginEmailFragment : BaseFragment(), PlayIntegrityToken.SessionTokenListener {

    /**
     * Used as the Timber tag and also sent as the CLASS_TAG extra to the code-entry screen.
     */
    val logTag = "LoginEmailFragment"
    val aesEncryptionHelper = AESEncryptionHelper()
    val regionHelper = RegionsRepository()
    val loginHelper = SettingsManager()
    val sharedPreferenceData = EncryptedPrefs()
    /**
     * These lateinit fields are set in createContentView. Any handler that reaches them before the
     * view is created throws UninitializedPropertyAccessException.
     */
    lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    lateinit var tvRegion: TextView
    private lateinit var emailInput: EditText
    /**
     * Only the Microsoft path (AuthResultSaver) sets sourceIdp and idToken. A typed address leaves
     * both empty, including when AutoRegistrationHandler reads idToken.
     */
    var sourceIdp = ""
    var idToken = ""
    /**
     * The address used by every later step: the trimmed typed text, or the Microsoft account's
     * username.
     */
    var userId = ""
    /**
     * Set in setRegion from the chosen region, or to an empty string when that region has no
     * abbreviation. It is written into the local record on auto-registration.
     */
    var regionAbbr = ""
    val organizationArrayList = ArrayList<Organization>()
    /**
     * Sent unchanged as the app value in the region lookup, check-user and authenticate requests.
     */
    val mApp = "alumniid123"
    var mAppVersion = ""
    var mAppType = ""
    /**
     * Filled from a check-user reply that says the address is registered. It then serves as the
     * Play Integrity session token and goes into the authenticate request.
     */
    var mAuthToken = ""
    val mAction = "restore"
    var mDeviceId = ""
    val mDeviceModel: String = Utils.getDeviceName()

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflater is forced non-null, so a null inflater throws here.
        val view = inflater!!.inflate(R.layout.fragment_login_email, parent, false)
        tvRegion = view.findViewById(R.id.tv_region)
        emailInput = view.findViewById(R.id.email_input)
        // These values are read once when the view is built and reused by later requests.
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext())
        mAppVersion = Utils.getVersionCodeName(requireContext(), false)
        mAppType = getString(R.string.app_type)
        mDeviceId = DeviceID().getDeviceId(requireContext())
        view.findViewById<View>(R.id.email_submit).setOnClickListener {
            Utils.hideKeyboardFrom(activity, it)
            userId = emailInput.text.toString().trim()
            // Each tap overwrites userId and launches its own lookup. Later steps read userId
            // again rather than a copy, so they use the latest tap.
            lifecycleScope.launch { RegisteredRegionsCaller(userId, this@LoginEmailFragment).run() }
        }
        view.findViewById<View>(R.id.microsoft_sign_in).setOnClickListener {
            // The outcome comes back through microsoftSignInCallback.
            SignInManager.signIn(requireActivity(), microsoftSignInCallback)
        }
        return view
    }

    // The Microsoft account's address then signs in as a typed one does (SignInSuccessHandler).
    private val microsoftSignInCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            lifecycleScope.launch { SignInSuccessHandler(this@LoginEmailFragment, authenticationResult).run() }
        }

        override fun onError(exception: MsalException) {
            lifecycleScope.launch { MsalErrorHandler(this@LoginEmailFragment, exception).run() }
        }

        // Cancelling leaves the screen as it is.
        override fun onCancel() {}
    }

    // The first region the email is registered in, else the default one, is where it signs in
    @Subscribe
    fun onRegisteredRegions(result: RegisteredRegionResult) {
        // For example, regions ["X","Y"] give "X". A null or empty list falls back to the
        // abbreviation stored under DEFAULT_REGION.
        val abbr = result.registrationResponseBody.data?.regions?.firstOrNull()
            ?: sharedPreferenceData.getString(context, "DEFAULT_REGION")
        // If no database row matches the abbreviation, nothing is stored and CURRENT_REGION keeps
        // its earlier value. The check-user request below is still made in that case.
        databaseHelperDashBoardInfo.getRegion(abbr)?.let { setAccessibility(it) }
        requestLoginOtpForEmail(userId)
    }

    /**
     * The Microsoft path calls this directly and skips the region lookup, so its request uses
     * whatever CURRENT_REGION was stored last.
     */
    fun requestLoginOtpForEmail(email: String) {
        lifecycleScope.launch {
            RegionRegistrar(this@LoginEmailFragment, requireContext(), mApp, mAppVersion, mAppType, email, mDeviceId).run()
        }
    }

    @Subscribe
    fun onServerEvent(event: LoginEmailDataResponseEvent) {
        val data = event.checkUserDataResponse.data
        // Only "true" in any letter case counts as registered. Any other value takes the
        // registration branch.
        if (!data.registered.equals("true", ignoreCase = true)) {
            // As RegionSwitchMenuFragment does: a new address is offered registration, which goes
            // on with this check-user session.
            val message = getString(R.string.email_not_registered) + " " + getString(R.string.register_with) + " " + userId + "?"
            DialogBox(activity, "", message, getString(R.string.yes), getString(R.string.no), object : IDialogBoxListener {
                override fun getInputData(input: CharSequence) {}
                override fun getListSelectData(i: Int, selectData: String?, selectDataUrl: String?, organization: Organization?) {}
                override fun onDialogOkPressed() {
                    // The check-user token is kept as AUTH_TOKEN only when the user accepts.
                    // Choosing No leaves nothing stored.
                    sharedPreferenceData.putString(activity, "AUTH_TOKEN", data.authToken)
                    Utils.startActivity(activity, RegistrationActivity::class.java, Bundle(), "EMAIL_ID_REGISTRATION", userId, false, "Register")
                }
                override fun onDialogCancelPressed() {}
            })
            return
        }
        mAuthToken = data.authToken
        // The session token is set before the request. The fragment is passed as the listener, so
        // the result arrives in onTokenReady.
        PlayIntegrityToken.sessionToken = mAuthToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    override fun onTokenReady(token: String) {
        // The integrity token goes to the authenticate request together with mAuthToken from the
        // check-user step.
        lifecycleScope.launch { AppRegistrationSender(this@LoginEmailFragment, requireContext(), token).run() }
    }

    @Subscribe
    fun onAuthenticationEvent(holder: AuthenticateResultHolder) {
        val response = holder.authenticateResponse
        // A non-success status ends here without any message to the user.
        if (!response.status.equals("success", ignoreCase = true)) return
        sharedPreferenceData.putString(activity, "AUTH_TOKEN", response.authToken)
        val bundle = Bundle()
        bundle.putString("OTP_TIME_STAMP", response.otpTimeStamp)
        bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
        // Request code 33 must match the check in onActivityResult.
        Utils.startActivityResult(activity, EmailVerifyCodeActivity::class.java, bundle, "CLASS_TAG", logTag, 33, false)
    }

    @Subscribe
    fun onAutoRegistrationEvent(event: AutoRegisterSuccessEvent) {
        lifecycleScope.launch { AutoRegistrationHandler(event, this@LoginEmailFragment).run() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the code-entry screen closes the host activity; a cancel or any
        // other code leaves it open.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) requireActivity().finish()
    }

    private fun setRegion(region: Region) {
        // A null abbreviation becomes an empty string here, while saveRegion still writes
        // region.abbr to the preferences as it stands.
        regionAbbr = region.abbr ?: ""
        saveRegion(region.name, region)
    }

    private fun startRegistrationFlow(context: Context?, appType: String, appTheme: String, versionCode: String, version: String,
                                      authToken: String, filters: AdvancedFilters, limit: String, offset: String, appName: String) {
        OrganisationInteractor().searchOrganisationsWithFilters(context, appType, appTheme, versionCode, version, authToken,
            filters, limit, offset, appName, this, sharedPreferenceData.getString(context, "CURRENT_REGION"))
    }

    class RegisteredRegionsCaller(
        private val email: String,
        private val fragment: LoginEmailFragment
    ) {
        suspend fun run() {
            try {
                // The address is stored on the main thread before the lookup. If storing fails,
                // the error is logged and no lookup is made.
                withContext(Dispatchers.Main) {
                    EmailSaver(fragment, email).run()
                }
            } catch (e: Exception) {
                Timber.tag(fragment.logTag).e(e, "Error in callRegisteredRegions")
                return
            }

            try {
                // A null result from encrypt is turned into an exception, so it is logged by the
                // catch below like any other failure.
                val encrypted = fragment.aesEncryptionHelper.encrypt(email)
                    ?: throw IllegalStateException("Encryption failed")
                // The encrypted text is expected as ciphertext and nonce separated by "|":
                // "abc|xyz" sends "abc" as the address and "xyz" as the nonce. Without a "|",
                // reading parts[1] throws and the catch logs it.
                val parts = encrypted.split("|")
                // The test is strictly above O: API 26 gets "aes-gcm", while API 27 and later get
                // "aes-256-gcm".
                val encryptionType = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) "aes-256-gcm" else "aes-gcm"
                val nonce = parts[1]
                fragment.regionHelper.fetchRegisteredRegion(
                    fragment.requireContext(),
                    parts[0],
                    fragment.mApp,
                    Utils.getVersionCodeName(fragment.requireContext(), false),
                    fragment.resources.getString(R.string.app_identifier),
                    fragment.resources.getString(R.string.app_identifier),
                    Build.MANUFACTURER,
                    DeviceID().getDeviceId(fragment.requireContext()),
                    Build.MODEL,
                    fragment,
                    encryptionType,
                    nonce
                )
            } catch (e: Exception) {
                Timber.tag(fragment.logTag).e(e, "Error in callRegisteredRegions")
            }
        }

        /**
         * Stores the address under EMAIL_ID and sets IS_FROM_LOGIN_EMAIL. AuthResultSaver reuses
         * it for the Microsoft account's address.
         */
        class EmailSaver(
            private val fragment: LoginEmailFragment,
            private val email: String
        ) {
            suspend fun run() {
                fragment.sharedPreferenceData.putString(fragment.activity, "EMAIL_ID", email)
                fragment.sharedPreferenceData.putBoolean(fragment.activity, "IS_FROM_LOGIN_EMAIL", true)
            }
        }
    }

    class MsalErrorHandler(
        private val fragment: LoginEmailFragment,
        private val error: MsalException
    ) {
        suspend fun run() {
            val logName = LogType.ONE_TAP_SIGN_IN.logName
            Timber.tag(fragment.logTag).e("%s: onError: %s", logName, error.localizedMessage)
            // A client error whose message contains "already signed in" runs NoOpSignInCoroutine
            // on the main thread, and a service error is logged a second time. Any other type gets
            // only the log above.
            when (error) {
                is MsalClientException -> {
                    if (error.message?.contains("already signed in", ignoreCase = true) == true) {
                        withContext(Dispatchers.Main) {
                            NoOpSignInCoroutine().run()
                        }
                    }
                }
                is MsalServiceException -> {
                    Timber.tag(fragment.logTag).e("%s: onError: %s", logName, error.localizedMessage)
                }
            }
        }

        /**
         * Its run body is empty.
         */
        class NoOpSignInCoroutine {
            suspend fun run() {
            }
        }
    }

    class SignInSuccessHandler(
        private val fragment: LoginEmailFragment,
        private val result: IAuthenticationResult
    ) {
        suspend fun run() {
            try {
                Timber.tag(fragment.logTag).d("%s: onSuccess", LogType.ONE_TAP_SIGN_IN.logName)
                // AuthResultSaver must finish before the check-user request because it sets
                // userId. An exception in either step is logged with its message only.
                withContext(Dispatchers.Main) {
                    AuthResultSaver(fragment, result).run()
                }
                fragment.requestLoginOtpForEmail(fragment.userId)
            } catch (e: Exception) {
                Timber.tag(fragment.logTag).e("%s: Error_Catch: %s", LogType.ONE_TAP_SIGN_IN.logName, e.message)
            }
        }

        class AuthResultSaver(
            private val fragment: LoginEmailFragment,
            private val result: IAuthenticationResult
        ) {
            suspend fun run() {
                // A null provider name throws here, and SignInSuccessHandler's catch logs it.
                fragment.sourceIdp = LoginProvider.MICROSOFT.providerName!!
                UtilsNew.currentSourceIdp = fragment.sourceIdp
                BaseDashboardActivity.setLoggedIn(true)
                SignInManager.setCurrentAccount(result.account)
                // The account is read back from SignInManager after it is set. A missing account
                // or field gives an empty string.
                fragment.idToken = SignInManager.getCurrentAccount()?.idToken ?: ""
                fragment.userId = SignInManager.getCurrentAccount()?.username ?: ""
                // The account's address is kept as a typed one is (the code screen names it).
                RegisteredRegionsCaller.EmailSaver(fragment, fragment.userId).run()
            }
        }
    }

    /**
     * value1 to value5 hold mApp, the app version, the app type, the address and the device id.
     * checkUser gets "email" between the address and the device id, plus the stored
     * CURRENT_REGION.
     */
    class RegionRegistrar(
        private val fragment: LoginEmailFragment,
        private val context: Context,
        private val value1: String,
        private val value2: String,
        private val value3: String,
        private val value4: String,
        private val value5: String
    ) {
        suspend fun run() {
            fragment.loginHelper.checkUser(
                context,
                value1,
                value2,
                value3,
                value4,
                "email",
                value5,
                fragment,
                fragment.sharedPreferenceData.getString(context, "CURRENT_REGION")
            )
        }
    }

    class AutoRegistrationHandler(
        private val event: AutoRegisterSuccessEvent,
        private val fragment: LoginEmailFragment
    ) {
        suspend fun run() {
            try {
                val response = event.autoRegisterResponse
                if (response.status.equals("success", ignoreCase = true)) {
                    // The expiry claim is read from idToken. On the typed-address path idToken is
                    // empty.
                    val exp = JwtParser.getClaim(fragment.idToken, "exp")
                    // The record keeps the address in lower case (Locale.ROOT), the "OK" marker,
                    // the expiry, regionAbbr and the current identity provider.
                    fragment.databaseHelperDashBoardInfo.insertIntoSOSDetailTable(
                        "",
                        fragment.idToken,
                        "",
                        fragment.userId.lowercase(Locale.ROOT),
                        "OK",
                        exp,
                        fragment.regionAbbr,
                        UtilsNew.currentSourceIdp
                    )
                    // CURRENT_REGION is cleared once registration succeeds. DEFAULT_REGION,
                    // written alongside it in saveRegion, is kept and remains the lookup's
                    // fallback.
                    fragment.sharedPreferenceData.remove(fragment.activity, "CURRENT_REGION")
                    fragment.sharedPreferenceData.putString(fragment.activity, "USER_TOKEN", response.userToken)
                    fragment.sharedPreferenceData.putString(fragment.activity, "DEVICE_TOKEN", response.deviceToken)
                    fragment.sharedPreferenceData.putString(fragment.activity, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD")
                    // Navigation runs on the main thread. An exception there, such as indexing a
                    // first card that is not present, reaches the catch below and is only logged.
                    withContext(Dispatchers.Main) {
                        RegistrationNavigator(fragment).run()
                    }
                }
            } catch (e: Exception) {
                Timber.tag(fragment.logTag).e(e, "Error in onAutoRegistrationEvent")
            }
        }

        class RegistrationNavigator(
            private val fragment: LoginEmailFragment
        ) {
            suspend fun run() {
                // The host activity is finished before either branch runs, and both branches then
                // start their screen from it.
                fragment.requireActivity().finish()
                val appState = AppState.getOrCreateInstance()
                // The first card of the first organisation is used. With an empty list the
                // dashboard is opened instead.
                if (appState != null && appState.visible && fragment.organizationArrayList.isNotEmpty()) {
                    // Clearing visible means a later run takes the dashboard branch unless
                    // something sets visible again.
                    AppState.getOrCreateInstance()?.visible = false
                    UtilsNew.setFragment(
                        TermsConditionsFragment(),
                        fragment.logTag,
                        fragment.requireActivity(),
                        Bundle(),
                        0,
                        fragment.organizationArrayList[0].cards[0].cardName,
                        fragment.organizationArrayList[0].cards[0].termsConditions,
                        fragment.organizationArrayList[0]
                    )
                } else {
                    val intent = Intent(fragment.requireActivity(), DashboardNativeActivity::class.java)
                    // CLEAR_TASK with NEW_TASK makes the dashboard the root of a fresh task,
                    // removing the login screens beneath it.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    fragment.startActivity(intent)
                }
            }
        }
    }

    /**
     * value is the Play Integrity token. The request also sends the fixed "restore" action,
     * "Android" in two platform slots, the device model and the stored CURRENT_REGION.
     */
    class AppRegistrationSender(
        private val fragment: LoginEmailFragment,
        private val context: Context,
        private val value: String
    ) {
        suspend fun run() {
            fragment.loginHelper.authenticateUser(
                context,
                fragment.mApp,
                fragment.mAppVersion,
                fragment.mAppType,
                fragment.mAuthToken,
                fragment.mAction,
                fragment.mDeviceId,
                "Android",
                fragment.mDeviceModel,
                "Android",
                fragment,
                value,
                fragment.sharedPreferenceData.getString(context, "CURRENT_REGION")
            )
        }
    }

    // Keeps the host view from being reported as clickable or long-clickable to accessibility services
    class NonInteractiveDelegate : AccessibilityDelegateCompat() {
        /**
         * The flags are reset every time an accessibility event is populated for the host, so
         * setting them true later is undone at the next event.
         */
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            host.isClickable = false
            host.isLongClickable = false
        }
    }

    private fun setAccessibility(region: Region) {
        // requireView throws IllegalStateException if the fragment's view no longer exists when
        // the region result arrives.
        requireView().importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        setRegion(region)
    }

    /**
     * The name is shown only when it is non-null and non-empty. The abbreviation is written to
     * both keys, so the region chosen now becomes the fallback for a later lookup that finds none.
     */
    private fun saveRegion(regionName: String?, region: Region) {
        if (regionName != null && regionName.isNotEmpty())
            tvRegion.text = regionName
        sharedPreferenceData.putString(
            context,
            "CURRENT_REGION",
            region.abbr
        )
        sharedPreferenceData.putString(
            context,
            "DEFAULT_REGION",
            region.abbr
        )
    }

    /**
     * The work is launched on the main thread and switches to IO for the search. It asks for the
     * first page, with limit "10" and offset "0", passing the fragment as the receiver.
     */
    private fun sendFilters(adv: AdvancedFilters) {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val userAgent =
                    Utils.getVersionCodeName(
                        activity,
                        false
                    )
                val deviceModel = Build.MODEL
                val deviceManufacturer = Build.MANUFACTURER
                startRegistrationFlow(
                    activity,
                    requireActivity().resources.getString(R.string.app_type),
                    requireActivity().resources.getString(R.string.app_type),
                    "alumniid123",
                    userAgent,
                    deviceModel,
                    adv,
                    "10",
                    "0",
                    deviceManufacturer
                )
            }
        }
    }


    /**
     * Removes the dashboard progress bar, reinitialises the encrypted preferences through
     * initPreferences, and shows a short toast.
     */
    private fun handleIllegalSessionError() {
        BaseDashboardActivity.removeProgressBar(false)
        sharedPreferenceData.initPreferences(context)
        Toast.makeText(
            context,
            "Something went wrong! Please try again.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
