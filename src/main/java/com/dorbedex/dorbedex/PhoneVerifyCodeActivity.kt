/*
 * Runs a one-time-code verification screen. The code can be typed, entered with the Enter key, or
 * taken from a deep link, and it is sent with the stored AUTH_TOKEN to
 * AddCredentialService.verify. Results come back as Otto bus events to the @Subscribe methods,
 * which this activity receives only between onActivityResume and onActivityPause. After a
 * successful verify, the SUCCESS_DASHBOARD preference decides whether this is a first sign-in,
 * which fetches and stores the user and then opens the dashboard, or whether the result is handed
 * back to the caller. The resend link calls checkUser again, and the success handler for that call
 * uses SettingsManager's caption to choose either an integrity-token request ending in
 * DeviceSessionClient.unlink or authenticateUser for a restore. The steps share phoneNumber and
 * classTag, which come from the intent or deep link, the tokens kept in EncryptedPrefs, and the m*
 * fields held until onTokenReady.
 */
package com.dorbedex.dorbedex

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.login.AuthenticateErrorEvent
import com.login.AuthenticateSuccessEvent
import com.login.CheckUserSuccessEvent
import com.login.ErrorResponseEvent
import com.login.LoginPresenter
import com.login.PlayIntegrityToken
import com.zenmedex.model.Organization
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.CustomTypefaceSpan
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.LocaleManager
import com.utilities.OtpEditText
import com.utilities.Utils
import app.dashboard.DashboardData
import app.dashboard.DashboardErrorEvent
import app.dashboard.DashboardInteractor
import com.squareup.otto.Subscribe
import com.login.BusProvider
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import app.resources2.ViewIds
import app.auth.session.DeviceSessionClient
import app.auth.session.UnLinkResult
import app.auth.session.UnlinkErrorEvent
import timber.log.Timber
import verify.AddCredentialService
import verify.VerifyEmailResponseEvent
import verify.VerifyErrorEvent
import java.util.HashMap

/**
 * The activity is its own key listener, text watcher, click listener and integrity-token listener,
 * so every input event and the token callback arrive at methods in this class.
 */
open class PhoneVerifyCodeActivity : BaseActivity(), View.OnKeyListener, TextWatcher, View.OnClickListener, PlayIntegrityToken.SessionTokenListener {
    private lateinit var otpEditText: OtpEditText
    private lateinit var resendLink: TextView
    private lateinit var verifyButton: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var phoneVerifyText: TextView
    private lateinit var relativeLayoutParent: RelativeLayout
    private lateinit var linearLayoutParent: LinearLayout
    /**
     * Each map lives as long as the activity and is reused, so keys written by an earlier event
     * stay in later logs unless they are overwritten.
     */
    private val dashboardFailureParams = HashMap<String, String?>()
    private val credentialSuccessParams = HashMap<String, String?>()
    private val addPhoneAnalyticsParams = HashMap<String, String?>()
    private val editPhoneAnalyticsParams = HashMap<String, String?>()
    private val unlinkPhoneAnalyticsParams = HashMap<String, String?>()
    /**
     * Gathers the resend flow's action (set in the resend dialog) and its status and cause. Only
     * onAddPhoneEventError logs it, under RESEND_CODE; the success handlers only set status.
     */
    private val analyticsParams = HashMap<String, String?>()
    private var emailVerifier: AddCredentialService = AddCredentialService()
    private var preferences: EncryptedPrefs = EncryptedPrefs()
    private var phoneLoginManager: LoginPresenter = LoginPresenter()
    private var integrityClient: DeviceSessionClient = DeviceSessionClient()
    private var dashboardFetcher: DashboardInteractor = DashboardInteractor()

    //keywords for tokens for Device check integrity
    private lateinit var mApp: String
    /**
     * These fields and mApp above are written only by prepareIntegrityCheck and read only by
     * onTokenReady. If onTokenReady ran before them, reading the lateinit fields would throw, and
     * the catch there would log it.
     */
    private lateinit var mAppVersion: String
    private lateinit var mAppType: String
    private lateinit var mAuthToken: String
    private lateinit var mAction: String
    private lateinit var mDeviceId: String
    private lateinit var mUserToken: String
    private lateinit var mDeviceToken: String
    private lateinit var mValue: String

    /**
     * Names the screen that started this one. It picks the message text, the resend analytics
     * action and the analytics event for a failed verify. A null value fails every equals check
     * and takes the else branches.
     */
    private var classTag: String? = ""
    /**
     * Set to true only when a verify succeeds with an empty SUCCESS_DASHBOARD. The dashboard
     * response reads it to choose between opening the dashboard and returning a result.
     */
    private var firstSignIn = false
    /**
     * Filled by resolvePhoneNumber from the intent extra or the deep-link identifier. It is shown
     * in messages and sent as the identifier when a new code is requested.
     */
    private var phoneNumber: String? = ""

    /**
     * Binds every view that handleIntentExtras and the handlers use, so this must run before any
     * of them touches a lateinit view.
     */
    override fun setupViews() {
        super.setupViews()
        resendLink = findViewById(ResourceIds.resend_link)
        toolbar = findViewById(ResourceIds.toolbar)
        verifyButton = findViewById(ResourceIds.verify_button)
        otpEditText = findViewById(ResourceIds.verificationInput)
        phoneVerifyText = findViewById(ResourceIds.phone_verify_text)
        coordinatorLayout = findViewById(ResourceIds.coordinatorLayout)
        relativeLayoutParent = findViewById(ResourceIds.relative_email_selection_popup)
        linearLayoutParent = findViewById(ResourceIds.linear_email_selection_popup)
        setClickListeners()
    }

    override fun getLayoutResId(): Int {
        return ValueIds.activity_phone_verify_code
    }

    /**
     * The order matters. The action bar is set before setupToolbar reads it, and classTag is
     * resolved before showPhoneVerifyMessage branches on it. Listeners are attached before
     * onNewIntent may fill and submit a deep-link code.
     */
    override fun handleIntentExtras(savedInstanceState: Bundle?, intent: Intent?) {
        try {
            super.handleIntentExtras(savedInstanceState, intent)
            // setupToolbar calls supportActionBar!!, which throws unless the toolbar has been
            // installed here first.
            setSupportActionBar(toolbar)
            setupToolbar()
            // Fills phoneNumber and classTag, which showPhoneVerifyMessage reads next.
            resolvePhoneNumber()
            otpEditText.setOnKeyListener(this)
            otpEditText.addTextChangedListener(this)
            showPhoneVerifyMessage()
            toolbar.setNavigationOnClickListener(View.OnClickListener { view: View? -> onNavigationClick(this@PhoneVerifyCodeActivity, view) })
            setupResendLinkText()
            // Passes the launching intent through the same path as a later one, so a deep link
            // that starts the activity with a 6-character otp is submitted at once.
            onNewIntent(getIntent())
            Constants.SHOW_PASS_LOCK = false
        } catch (e: Exception) {
        }
    }

    /**
     * Runs on each start. Putting the deep-link otp into the field fires afterTextChanged, which
     * submits when the text is 6 characters long and no auto-verify is in progress.
     */
    override fun onActivityStart() {
        readDeepLinkOtp()
    }

    /**
     * Bus events reach this activity only while it is resumed, because registration and
     * unregistration follow resume and pause.
     */
    override fun onActivityResume() { BusProvider.getInstance().register(this) }
    override fun onActivityPause() { BusProvider.getInstance().unregister(this) }

    /**
     * Does nothing unless the status is "success" (any case). Optional user fields are written
     * only when present, while phone and both email keys are written even when null. The stored
     * EMAIL_ID is later read by showPhoneVerifyMessage and onAddPhoneEvent.
     */
    @Subscribe
    open fun onDashboardDataResponseEvent(dashboardResponseEvent: DashboardData) {
        if (dashboardResponseEvent.dashboardData.status.equals("success", ignoreCase = true)) {
            val user = dashboardResponseEvent.dashboardData.user
            if (user?.phoneCountryShortname != null) {
                // Stores the full country name that Utils.getCountryName derives from the phone's
                // country short name, not the short name itself.
                preferences.putString2(this@PhoneVerifyCodeActivity, "COUNTRY_NAME", Utils.getCountryName(user?.phoneCountryShortname))
            }
            if (user?.firstName != null) {
                preferences.putString2(this@PhoneVerifyCodeActivity, "USER_FIRST_NAME", user?.firstName)
            }
            if (user?.lastName != null) {
                preferences.putString2(this@PhoneVerifyCodeActivity, "USER_LAST_NAME", user?.lastName)
            }
            preferences.putString2(this@PhoneVerifyCodeActivity, "PHONE_NUMBER", user?.phone)
            preferences.putString2(this@PhoneVerifyCodeActivity, "EMAIL_ID_DASHBOARD", user?.email)
            preferences.putString2(this@PhoneVerifyCodeActivity, "EMAIL_ID", user?.email)
            if (user?.photo != null) {
                preferences.putString2(this@PhoneVerifyCodeActivity, "USER_PROFILE_PHOTO", user?.photo)
            }
            // A first sign-in goes on to the dashboard once the user is stored.
            if (firstSignIn) Utils.startActivityFinish(this@PhoneVerifyCodeActivity, DashboardNativeActivity::class.java, null, true)
            else Utils.setResultActivity(this@PhoneVerifyCodeActivity)
        }
    }

    /**
     * Codes listed in ErrorCodeJson.errorsCodeList go to Utils.unLinkDeviceFromOtherDevice once
     * SUCCESS_DASHBOARD has been set. Before that, and for codes outside the list, the message
     * from the asset lookup is shown in a snackbar. onAddPhoneEventError, onVerifyEmailErrorEvent
     * and onCheckUserErrorEvent route errors the same way.
     */
    @Subscribe
    open fun onDashboardDataErrorEvent(dashboardErrorEvent: DashboardErrorEvent) {
        val errorMessage: String
        if (ErrorCodeJson.errorsCodeList.contains(dashboardErrorEvent.errorCode)) {
            if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(this@PhoneVerifyCodeActivity, preferences, dashboardErrorEvent.errorCode, dashboardErrorEvent.errorMessage, coordinatorLayout)
            } else {
                errorMessage = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, dashboardErrorEvent.errorCode, dashboardErrorEvent.errorMessage)
                Utils.showSnackBar(coordinatorLayout, errorMessage, true)
            }
        } else {
            errorMessage = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, dashboardErrorEvent.errorCode, dashboardErrorEvent.errorMessage)
            Utils.showSnackBar(coordinatorLayout, errorMessage, true)
        }
    }

    @Subscribe
    open fun onAddPhoneEvent(addPhoneEvent: UnLinkResult) {
        // On success the returned AUTH_TOKEN replaces the stored one, so the next
        // submitVerification sends the fresh token. A "code sent to" notice follows, naming the
        // email for the unlink-credential caption and the phone number otherwise.
        if (addPhoneEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
            if (addPhoneEvent.unLinkDataResponse.status.equals("success", ignoreCase = true)) {
                preferences.putString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN", addPhoneEvent.unLinkDataResponse.authToken)
                val msg: String?
                msg = if (SettingsManager.getInstance()!!.caption.equals("unlink-credential", ignoreCase = true)) {
                    resources.getString(StringIds2.verification_code_sent_to) + " " + preferences.getString2(this@PhoneVerifyCodeActivity, "EMAIL_ID")
                } else {
                    // resolvePhoneNumber reads the current intent again, so the number shown
                    // matches the intent most recently set.
                    resources.getString(StringIds2.verification_code_sent_to) + " " + resolvePhoneNumber()
                }
                Utils.showMessage(msg, this@PhoneVerifyCodeActivity, false)
                // Only records the status in analyticsParams; this handler does not log an event.
                analyticsParams["status"] = "success"
            }
        }
    }

    @Subscribe
    open fun onAddPhoneEventError(unlinkErrorEvent: UnlinkErrorEvent) {
        if (ErrorCodeJson.errorsCodeList.contains(unlinkErrorEvent.errorCode)) {
            if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(this@PhoneVerifyCodeActivity, preferences, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage, coordinatorLayout)
            } else {
                Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage), true)
            }
        } else {
            Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage), true)
        }
        // The cause is the looked-up message text, not the raw code, and the logged map also
        // carries the action chosen in the resend dialog.
        analyticsParams["status"] = "failure"
        analyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, unlinkErrorEvent.errorCode, unlinkErrorEvent.errorMessage)
        Analytics.logEventWithParams(Analytics.RESEND_CODE, analyticsParams)
    }

    @Subscribe
    open fun onVerifyEmailResponseEvent(verifyEmailDataResponse: VerifyEmailResponseEvent) {
        // Nothing happens unless the status is "success". On success the tokens are stored first,
        // so the USER_TOKEN and DEVICE_TOKEN read below come from preferences after
        // storeTokensInSharedPreference has handled this response.
        if (verifyEmailDataResponse.verifyEmailDataResponse.status.equals("success", ignoreCase = true)) {
            Utils.storeTokensInSharedPreference(this@PhoneVerifyCodeActivity, verifyEmailDataResponse, preferences)
            // SettingsManager's visible flag is consumed here and reset to false, so it steers
            // only one success. firstSignIn is not changed, so unless it was already true, the
            // dashboard response ends with setResultActivity instead of opening the dashboard.
            if (SettingsManager.getInstance()!!.visible) {
                SettingsManager.getInstance()?.visible = false
                preferences.putString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD")
                fetchDashboardData(this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), preferences.getString2(this@PhoneVerifyCodeActivity, "USER_TOKEN"), preferences.getString2(this@PhoneVerifyCodeActivity, "DEVICE_TOKEN"))
            } else {
                // An empty SUCCESS_DASHBOARD means this is the first successful login: the user's
                // data is fetched (onDashboardDataResponseEvent stores it and opens the dashboard)
                // and a login event is logged. Otherwise the result is returned to the caller.
                if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isEmpty()) {
                    // The flag is written before the fetch. From now on the error handlers take
                    // the unLinkDeviceFromOtherDevice route for listed codes, and verify failures
                    // log per-screen events instead of LOGIN.
                    preferences.putString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD")
                    firstSignIn = true
                    fetchDashboardData(this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), preferences.getString2(this@PhoneVerifyCodeActivity, "USER_TOKEN"), preferences.getString2(this@PhoneVerifyCodeActivity, "DEVICE_TOKEN"))
                    credentialSuccessParams["credential"] = "phone"
                    credentialSuccessParams["status"] = "success"
                    Analytics.logEventWithParams(Analytics.LOGIN, credentialSuccessParams)
                } else {
                    Utils.setResultActivity(this@PhoneVerifyCodeActivity)
                }
            }
        }
    }

    @Subscribe
    open fun onVerifyEmailErrorEvent(verifyErrorEvent: VerifyErrorEvent) {
        val errorMessage: String?
        if (ErrorCodeJson.errorsCodeList.contains(verifyErrorEvent.errorCode)) {
            if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(this@PhoneVerifyCodeActivity, preferences, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage, coordinatorLayout)
            } else {
                errorMessage = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
                Utils.showSnackBar(coordinatorLayout, errorMessage, true)
            }
        } else {
            // Outside the listed codes, E302, E303 and E304 show the server's own errorMessage as
            // is, and any other code goes through the asset lookup.
            errorMessage = if (verifyErrorEvent.errorCode.equals("E302", ignoreCase = true) || verifyErrorEvent.errorCode.equals("E303", ignoreCase = true) || verifyErrorEvent.errorCode.equals("E304", ignoreCase = true)) {
                verifyErrorEvent.errorMessage
            } else {
                ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
            }
            Utils.showSnackBar(coordinatorLayout, errorMessage, true)
        }
        var eventName: String?
        val params: HashMap<String, String?>
        // Picks the analytics event. An empty SUCCESS_DASHBOARD logs LOGIN. Otherwise classTag
        // chooses: AddAPhoneFragment logs ADD_PHONE, EditPhoneFragmentForEditPhone logs
        // CHANGE_PHONE, and any other value logs UNLINK_PHONE. For example, with the flag set and
        // classTag "LoginPhoneFragment", the event is UNLINK_PHONE.
        if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isEmpty()) {
            dashboardFailureParams["status"] = "failure"
            dashboardFailureParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
            eventName = Analytics.LOGIN
            params = dashboardFailureParams
        } else {
            if (classTag.equals("AddAPhoneFragment", ignoreCase = true)) {
                addPhoneAnalyticsParams["status"] = "failure"
                addPhoneAnalyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
                eventName = Analytics.ADD_PHONE
                params = addPhoneAnalyticsParams
            } else if (classTag.equals("EditPhoneFragmentForEditPhone", ignoreCase = true)) {
                editPhoneAnalyticsParams["status"] = "failure"
                editPhoneAnalyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
                eventName = Analytics.CHANGE_PHONE
                params = editPhoneAnalyticsParams
            } else {
                unlinkPhoneAnalyticsParams["status"] = "failure"
                unlinkPhoneAnalyticsParams["cause"] = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, verifyErrorEvent.errorCode, verifyErrorEvent.errorMessage)
                eventName = Analytics.UNLINK_PHONE
                params = unlinkPhoneAnalyticsParams
            }
        }
        Analytics.logEventWithParams(eventName, params)
    }

    @Subscribe
    open fun onAuthenticationEvent(authenticatePhoneResponseEvent: AuthenticateSuccessEvent) {
        // Like onAddPhoneEvent: on success it stores the returned AUTH_TOKEN and shows the "code
        // sent to" notice with the phone number, and it only records the status without logging.
        if (authenticatePhoneResponseEvent.authenticateResponse.status.equals("success", ignoreCase = true)) {
            preferences.putString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN", authenticatePhoneResponseEvent.authenticateResponse.authToken)
            Utils.showMessage(resources.getString(StringIds2.verification_code_sent_to) + " " + resolvePhoneNumber(), this@PhoneVerifyCodeActivity, false)
            analyticsParams["status"] = "success"
        }
    }

    @Subscribe
    open fun onAuthenticationEventError(authenticatePhoneErrorEvent: AuthenticateErrorEvent) {
        // Unlike the other error handlers, this one never takes the unLinkDeviceFromOtherDevice
        // route and logs no analytics; it always shows a snackbar.
        val errorMessage: String = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, authenticatePhoneErrorEvent.errorCode, authenticatePhoneErrorEvent.errorMessage)
        Utils.showSnackBar(coordinatorLayout, errorMessage, true)
    }

    @Subscribe
    open fun onCheckUserErrorEvent(loginPhoneDataErrorEvent: ErrorResponseEvent) {
        val errorMessage: String
        if (ErrorCodeJson.errorsCodeList.contains(loginPhoneDataErrorEvent.errorCode)) {
            if (preferences.getString2(this@PhoneVerifyCodeActivity, "SUCCESS_DASHBOARD").isNotEmpty()) {
                Utils.unLinkDeviceFromOtherDevice(this@PhoneVerifyCodeActivity, preferences, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage, coordinatorLayout)
            } else {
                errorMessage = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage)
                Utils.showSnackBar(coordinatorLayout, errorMessage, true)
            }
        } else {
            errorMessage = ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(this@PhoneVerifyCodeActivity, loginPhoneDataErrorEvent.errorCode, loginPhoneDataErrorEvent.errorMessage)
            Utils.showSnackBar(coordinatorLayout, errorMessage, true)
        }
    }

    @Subscribe
    open fun onCheckUserServerEvent(loginPhoneDataResponseEvent: CheckUserSuccessEvent) {
        // AUTH_TOKEN is stored before any branch, because prepareIntegrityCheck and
        // restorePhoneAccount below read it back from preferences.
        preferences.putString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN", loginPhoneDataResponseEvent.checkUserResponse.data.authToken)
        // registered is compared as text. With "false", only the add and unlink captions go on.
        // With "true", those two captions and "restore" go on. Any other value or caption stops
        // after the token is stored, for example registered "false" with caption "restore".
        if (loginPhoneDataResponseEvent.checkUserResponse.data.registered.equals("false", ignoreCase = true)) {
            if (SettingsManager.getInstance()!!.caption.equals(ActionEnum.ADD_CREDENTIAL.actionName, ignoreCase = true) || SettingsManager.getInstance()!!.caption.equals(ActionEnum.UNLINK_CREDENTIAL.actionName, ignoreCase = true)) {
                // phoneNumber goes through as mValue, and the caption is sent as the action.
                prepareIntegrityCheck(this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), preferences.getString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN"), SettingsManager.getInstance()!!.caption, DeviceID().getDeviceId(this@PhoneVerifyCodeActivity), preferences.getString2(this@PhoneVerifyCodeActivity, "USER_TOKEN"), preferences.getString2(this@PhoneVerifyCodeActivity, "DEVICE_TOKEN"), phoneNumber)
            }
        } else if (loginPhoneDataResponseEvent.checkUserResponse.data.registered.equals("true", ignoreCase = true)) {
            if (SettingsManager.getInstance()!!.caption.equals(ActionEnum.ADD_CREDENTIAL.actionName, ignoreCase = true) || SettingsManager.getInstance()!!.caption.equals(ActionEnum.UNLINK_CREDENTIAL.actionName, ignoreCase = true)) {
                prepareIntegrityCheck(this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), preferences.getString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN"), SettingsManager.getInstance()!!.caption, DeviceID().getDeviceId(this@PhoneVerifyCodeActivity), preferences.getString2(this@PhoneVerifyCodeActivity, "USER_TOKEN"), preferences.getString2(this@PhoneVerifyCodeActivity, "DEVICE_TOKEN"), phoneNumber)
            } else if (SettingsManager.getInstance()!!.caption.equals("restore", ignoreCase = true)) {
                // A restore sends device make and type both as "Android", with the model from
                // Utils.getDeviceName.
                val version = Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false)
                val device_type = resources.getString(StringIds2.app_type)
                val auth_token = preferences.getString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN")
                val action = SettingsManager.getInstance()!!.caption
                val device_id = DeviceID().getDeviceId(this@PhoneVerifyCodeActivity)
                val device_make = "Android"
                val device_model = Utils.getDeviceName()
                val type = "Android"
                restorePhoneAccount(this@PhoneVerifyCodeActivity, "exampleapp", version, device_type, auth_token, action, device_id, device_make, device_model, type)
            }
        }
    }

    /**
     * Styles the whole resend string with the highlight colour, the Roboto font when it loads, and
     * an underline. append keeps any text the layout already gave the view and adds the link after
     * it.
     */
    private fun setupResendLinkText() {
        var font: Typeface? = null
        font = ResourcesCompat.getFont(Id123Application.getInstance()!!, ViewIds.roboto_regular)
        val str = SpannableString(this.getString(StringIds2.resend_code_link))
        str.setSpan(ForegroundColorSpan(resources.getColor(ColorIds.highlight)), 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        str.setSpan(if (font != null) CustomTypefaceSpan("roboto_regular.ttf", font) else null, 0, str.length, 0)
        str.setSpan(UnderlineSpan(), 0, str.length, 0)
        resendLink.append(str)
    }

    /**
     * Each call reads both values again and overwrites them. If the extras do not hold a key, that
     * value becomes null. If reading the extras throws, the values come from the deep-link URI
     * instead: the identifier becomes the phone number, and the action maps "restore" to
     * LoginPhoneFragment, "add-credential" or "unlink-credential" to
     * EditPhoneFragmentForEditPhone, and anything else to AddAPhoneFragment.
     */
    private fun resolvePhoneNumber(): String? {
        try {
            if (intent != null) {
                phoneNumber = Bundle(intent.extras).getString("PHONE_NUMBER_BUNDLE_KEY")
                classTag = Bundle(intent.extras).getString("CLASS_TAG")
            }
        } catch (e: Exception) {
            phoneNumber = Utils.getDeepLinkingDataFromUri(this, "identifier")
            classTag = if (Utils.getDeepLinkingDataFromUri(this, "action").equals("restore", ignoreCase = true)) {
                "LoginPhoneFragment"
            } else if (Utils.getDeepLinkingDataFromUri(this, "action").equals("add-credential", ignoreCase = true) || Utils.getDeepLinkingDataFromUri(this, "action").equals("unlink-credential", ignoreCase = true)) {
                "EditPhoneFragmentForEditPhone"
            } else {
                "AddAPhoneFragment"
            }
        }
        // The result is returned as well as stored, so callers can build message text in one step.
        return phoneNumber
    }

    /**
     * The three phone tags show the same SMS sentence with the number as the second, highlighted
     * part. Any other classTag, null included, shows the email wording and opens the email
     * selection dialog. The colour int becomes "#" plus its ARGB hex, for example 0xFF2196F3 gives
     * "#ff2196f3".
     */
    private fun showPhoneVerifyMessage() {
        val msg: String?
        if (classTag.equals("AddAPhoneFragment", ignoreCase = true)) {
            Utils.doubleColorText(phoneVerifyText, 1, arrayOf(resources.getText(StringIds2.we_ve_just_sent_an_sms_with_a_6_digit_verification_code_to).toString(), resolvePhoneNumber()), "#" + Integer.toHexString(resources.getColor(ColorIds.highlight)))
        } else if (classTag.equals("EditPhoneFragmentForEditPhone", ignoreCase = true)) {
            Utils.doubleColorText(phoneVerifyText, 1, arrayOf(resources.getText(StringIds2.we_ve_just_sent_an_sms_with_a_6_digit_verification_code_to).toString(), resolvePhoneNumber()), "#" + Integer.toHexString(resources.getColor(ColorIds.highlight)))
        } else if (classTag.equals("LoginPhoneFragment", ignoreCase = true)) {
            Utils.doubleColorText(phoneVerifyText, 1, arrayOf(resources.getText(StringIds2.we_ve_just_sent_an_sms_with_a_6_digit_verification_code_to).toString(), resolvePhoneNumber()), "#" + Integer.toHexString(resources.getColor(ColorIds.highlight)))
        } else {
            // trimIndent strips the common leading indentation of the resource text before the
            // line break is added.
            msg = resources.getText(StringIds2.email_verify_message_start).toString().trimIndent() + "\n"
            // An alternate email's code goes to that address; otherwise to the signed-in one.
            val email = intent.getStringExtra("TEMP_ALTERNATE_EMAIL_ADDRESS") ?: preferences.getString2(this@PhoneVerifyCodeActivity, "EMAIL_ID")
            Utils.doubleColorText(phoneVerifyText, 1, arrayOf(msg, email + ".", "\n" + resources.getText(StringIds2.email_verify_message_end).toString().trimIndent()), "#" + Integer.toHexString(resources.getColor(ColorIds.highlight)))
            val msg1 = resources.getString(StringIds2.email_selection_title)
            val msg2 = email
            DialogBox(this@PhoneVerifyCodeActivity, msg1, msg2, relativeLayoutParent, linearLayoutParent)
        }
    }

    /**
     * The clicked view is not used; this only passes the activity to Utils.onBackPressed.
     */
    private fun onNavigationClick(activity: PhoneVerifyCodeActivity, view: View?) {
        Utils.onBackPressed(activity)
    }

    /**
     * The token arrives later through onTokenReady, so every argument unlink needs is kept in
     * fields until then. A null mValue is stored as "", and the auth token is set as
     * PlayIntegrityToken's session token before the request is made.
     */
    private fun prepareIntegrityCheck(context: Context, mApp: String, mAppVersion: String, mAppType: String, mAuthToken: String, mAction: String, mDeviceId: String, mUserToken: String, mDeviceToken: String, mValue: String?) {
        this.mApp = mApp
        this.mAppVersion = mAppVersion
        this.mAppType = mAppType
        this.mAuthToken = mAuthToken
        this.mAction = mAction
        this.mDeviceId = mDeviceId
        this.mUserToken = mUserToken
        this.mDeviceToken = mDeviceToken
        this.mValue = mValue ?: ""
        PlayIntegrityToken.sessionToken = mAuthToken
        PlayIntegrityToken.requestIntegrityToken(applicationContext, this)
    }

    /**
     * Sends unlink with the fields saved by prepareIntegrityCheck, the new integrity token and the
     * stored DEFAULT_REGION. Any exception is logged and the request is dropped.
     */
    override fun onTokenReady(integrityToken: String) {
        try {
            integrityClient.unlink(applicationContext, mApp, mAppVersion, mAppType, mAuthToken, mAction, mDeviceId, mUserToken, mDeviceToken, mValue, this@PhoneVerifyCodeActivity, integrityToken, preferences.getString2(applicationContext, "DEFAULT_REGION"));
        } catch (e: java.lang.Exception) {
            Timber.e(e)
        }
    }

    /**
     * Acts only when the intent carries a data URI. Setting the text fires afterTextChanged, which
     * may submit the code.
     */
    private fun readDeepLinkOtp() {
        try {
            val mIntent: Intent = getIntent()
            val data: Uri? = mIntent.getData()
            if (null != mIntent.getData()) {
                otpEditText.setText(Utils.getDeepLinkingDataFromUri(this@PhoneVerifyCodeActivity, "otp"));
            }
        } catch (exception: Exception) {
            Timber.d(exception)
        }
    }

    /**
     * Only a key-down Enter submits. Returning false lets the view's own key handling still run.
     */
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_ENTER -> {
                    submitVerification()
                }
            }
        }
        return false
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    /**
     * Wraps the base context with resources for the language LocaleManager stored, so every string
     * this activity loads uses that language.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Utils.onBackPressed(this@PhoneVerifyCodeActivity)
    }

    /**
     * Submits when the field holds exactly 6 characters, so typing the sixth digit submits once.
     * isAutoVerifying stops a second submit during deep-link filling. Nothing in this class resets
     * it, so after a deep link, a typed code needs the button or Enter.
     */
    override fun afterTextChanged(s: Editable) {
        if (otpEditText.getText().toString().length == 6 && !isAutoVerifying) {
            submitVerification()
        }
    }

    /**
     * The verify button submits. The resend link opens a confirmation, and only OK requests a new
     * code; cancel and the other listener callbacks do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            ResourceIds.verify_button -> {
                submitVerification()
            }
            ResourceIds.resend_link -> {
                DialogBox(this@PhoneVerifyCodeActivity, resources.getString(StringIds2.new_verification_code), resources.getString(StringIds2.enter_your_phone_number_to_receive_a_new_verification_code), resources.getString(StringIds2.ok_caps), resources.getString(StringIds2.cancel), object : IDialogBoxListener {
                    override fun onDialogOkPressed() {
                        try {
                            // Records which flow asked for the resend so that onAddPhoneEventError
                            // can log it. A failure here is logged and the new-code request still
                            // goes ahead.
                            if (getClassTag(this@PhoneVerifyCodeActivity).equals("AddAPhoneFragment", ignoreCase = true)) {
                                getAnalyticsParams(this@PhoneVerifyCodeActivity)["action"] = "Add Phone Number"
                            } else if (getClassTag(this@PhoneVerifyCodeActivity).equals("EditPhoneFragmentForEditPhone", ignoreCase = true)) {
                                getAnalyticsParams(this@PhoneVerifyCodeActivity)["action"] = "Change Phone Number"
                            } else {
                                getAnalyticsParams(this@PhoneVerifyCodeActivity)["action"] = "Unlink Phone"
                            }
                        } catch (exception: Exception) {
                            Timber.d(exception)
                        }
                        // Asks checkUser again with the current phoneNumber as a "phone"
                        // identifier. The outcome lands in onCheckUserServerEvent or
                        // onCheckUserErrorEvent.
                        startPhoneLogin(this@PhoneVerifyCodeActivity, this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), getPhoneNumber(this@PhoneVerifyCodeActivity), "phone", DeviceID().getDeviceId(this@PhoneVerifyCodeActivity))
                    }

                    override fun onDialogCancelPressed() {}
                    override fun getInputData(charSequence: CharSequence) {}
                    override fun getListSelectData(position: Int, where: String, urls: String, organization: Organization) {}

                })
            }
        }
    }

    private fun setClickListeners() {
        verifyButton.setOnClickListener(this)
        resendLink.setOnClickListener(this)
    }

    //phone verification
    private fun submitVerification() {
        // The keyboard is hidden even when validation stops the submit.
        Utils.hideSoftKeyboard(this@PhoneVerifyCodeActivity)
        // An empty code is checked before a missing AUTH_TOKEN, and each shows its own snackbar.
        // Any non-empty length is sent to submitOtp.
        when {
            otpEditText.text.toString().isEmpty() -> {
                Utils.showSnackBar(coordinatorLayout, resources.getString(StringIds2.enter_verification_code), true)
            }
            preferences.getString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN").isEmpty() -> {
                Utils.showSnackBar(coordinatorLayout, resources.getString(StringIds2.missing_auth_token), true)
            }
            else -> {
                submitOtp(this@PhoneVerifyCodeActivity, "exampleapp", Utils.getVersionCodeName(this@PhoneVerifyCodeActivity, false), resources.getString(StringIds2.app_type), preferences.getString2(this@PhoneVerifyCodeActivity, "AUTH_TOKEN"), otpEditText.text.toString(), DeviceID().getDeviceId(this@PhoneVerifyCodeActivity))
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this intent, so resolvePhoneNumber and readDeepLinkOtp
        // read it later.
        setIntent(intent)
        if (null != getIntent().getData()) {
            val data: String = getIntent().getData().toString()
            // The check is a substring test on the whole URI string, and the otp parameter is then
            // read on its own. Only a non-null value of exactly 6 characters goes on, so a
            // 5-character otp is ignored.
            if (data.contains("otp")) {
                val otpDataStored: String? = Utils.getDeepLinkingDataFromUri(this@PhoneVerifyCodeActivity, "otp")
                if (!Utils.isNull(otpDataStored) && otpDataStored!!.length == 6) {
                    // The email popups are hidden, and isAutoVerifying is set before setText, so
                    // the text watcher stays quiet and the explicit call below is the only submit.
                    relativeLayoutParent.visibility = View.GONE
                    linearLayoutParent.visibility = View.GONE
                    isAutoVerifying = true
                    otpEditText.setText(otpDataStored)
                    submitVerification()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The email selection popups are hidden whenever the activity pauses.
        relativeLayoutParent.visibility = View.GONE
        linearLayoutParent.visibility = View.GONE
    }

    //setting toolbar title
    private fun setupToolbar() {
        val actionBar = supportActionBar
        // Throws if no support action bar is installed, so setSupportActionBar must run first. The
        // plain title is set, then replaced below by a bold version 1.05 times as large.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setTitle(StringIds2.verify_phone_title)
        toolbar.setNavigationContentDescription(this@PhoneVerifyCodeActivity.getString(StringIds2.navigate_back))

        //set spannable text of toolbar title
        val s = SpannableString(this@PhoneVerifyCodeActivity.getString(StringIds2.verify_phone_title))
        s.setSpan(StyleSpan(Typeface.BOLD), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        s.setSpan(RelativeSizeSpan(1.05f), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        actionBar.title = s
    }

    /**
     * False until onNewIntent starts a deep-link submit.
     */
    private var isAutoVerifying = false
    /**
     * Sends the code with the caller's auth token and device id. The result arrives as a verify
     * response or error event.
     */
    private fun submitOtp(context: Context, mApp: String?, mAppVersion: String?, mAppType: String?, mAuthToken: String?, mVerificationCode: String?, mDeviceId: String?) {
        emailVerifier.verify(context, mApp, mAppVersion, mAppType, mAuthToken, mVerificationCode, mDeviceId, this@PhoneVerifyCodeActivity)
    }

    private fun restorePhoneAccount(context: Context, mApp: String?, mAppVersion: String?, mAppType: String?, mAuthToken: String?,
                                    mAction: String?, mDeviceId: String?, mDeviceMake: String?, mDeviceModel: String?, mType: String) {
        // The empty string and the stored DEFAULT_REGION go into authenticateUser's last two
        // parameters. A LOGIN "attempt" is logged right after the request is issued, before any
        // result.
        phoneLoginManager.authenticateUser(context, mApp, mAppVersion, mAppType, mAuthToken, mAction, mDeviceId, mDeviceMake, mDeviceModel, mType, this@PhoneVerifyCodeActivity, "", preferences.getString2(context, "DEFAULT_REGION"))
        Analytics.logEvent(Analytics.LOGIN, "status", "attempt")
    }

    private fun fetchDashboardData(context: Context, mApp: String?, mAppVersion: String?, mAppType: String?, mUserToken: String?, mDeviceToken: String?) {
        // The stored DEFAULT_REGION is added to the request. The result is handled by
        // onDashboardDataResponseEvent or onDashboardDataErrorEvent.
        dashboardFetcher.syncDashboard(context, mApp, mAppVersion, mAppType, mUserToken, mDeviceToken, this@PhoneVerifyCodeActivity, preferences.getString2(this@PhoneVerifyCodeActivity, "DEFAULT_REGION"))
    }

    /**
     * These helpers only read or call the given activity's private members. The resend dialog's
     * listener reaches the activity through them.
     */
    companion object {
        /*Methods exposed to internal classes*/
        private fun startPhoneLogin(activity: PhoneVerifyCodeActivity, context: Context, mApp: String, mAppVersion: String,
                                    mAppType: String, mIdentifier: String?, mIdentifierType: String, mDeviceId: String) {
            activity.requestPhoneLogin(context, mApp, mAppVersion, mAppType, mIdentifier, mIdentifierType, mDeviceId)
        }

        private fun getClassTag(activity: PhoneVerifyCodeActivity): String? {
            return activity.classTag
        }

        private fun getPhoneNumber(activity: PhoneVerifyCodeActivity): String? {
            return activity.phoneNumber
        }

        private fun getAnalyticsParams(activity: PhoneVerifyCodeActivity): HashMap<String, String?> {
            return activity.analyticsParams
        }
    }

    private fun requestPhoneLogin(context: Context, mApp: String, mAppVersion: String, mAppType: String, mIdentifier: String?, mIdentifierType: String, mDeviceId: String) {
        // Adds the stored DEFAULT_REGION to the check-user request. Both the resend path and this
        // activity's check-user handlers depend on the outcome.
        phoneLoginManager.checkUser(context, mApp, mAppVersion, mAppType, mIdentifier, mIdentifierType, mDeviceId, this, preferences.getString2(context, "DEFAULT_REGION"))
    }
}
