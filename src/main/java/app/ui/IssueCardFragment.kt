/*
 * Drives the card flow through mutable fields and bus events. createContentView reads the link
 * parameters and token claims, then takes one of three starts: issue the card at once, check the
 * link's token through requestAlumni, or redirect to the dashboard. Each server reply reaches a
 * @Subscribe handler that stores tokens in EncryptedPrefs and calls the next step, and the
 * successful paths lead to issueCard. The companion forwarders and the internal suspend functions
 * let the sign-in helpers read and change the fragment's state. Errors from every stage end in the
 * same snack bar.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import app.pelberen.CardDetailErrorEvent
import app.pelberen.CardIssuePresenter
import app.pelberen.CardIssueResult
import app.pelberen.CardIssueSuccess
import app.pelberen.WorkflowQueue
import app.prefs.EncryptedPrefs
import app.profile.ProfileSuccessEvent
import app.resources2.StringIds2
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.login.AuthenticateResultHolder
import com.login.AutoRegisterDataErrorEvent
import com.login.AutoRegisterSuccessEvent
import com.login.ErrorInfo
import com.login.LoginEmailDataResponseEvent
import com.login.LoginParams
import com.login.LoginProvider
import com.login.PlayIntegrityToken
import com.login.SettingsManager
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.squareup.otto.Subscribe
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.NextStepFragment
import com.utilities.Utils
import com.valvaren.model.IssueCardResponse
import com.zenmedex.model.Organization
import jwt.JwtParser
import kotlinx.coroutines.launch

/**
 * The issue-card screen that a card deep link opens (BaseDashboardActivity, back-stack name TAG).
 * A signed-out user is first checked with the link's token (check-user): a registered one restores
 * the account and verifies the emailed code (request 33), a new one is auto-registered. Then the
 * card is initialised (v02/issue-card) and the card form (check-card-exists) or the next step
 * screen opens. A card that forces SSO signs in with its provider first; the sign-in results come
 * back through GoogleSignInResult and the Microsoft* helpers.
 */
class IssueCardFragment : BaseFragment(), PlayIntegrityToken.SessionTokenListener {

    companion object {
        const val TAG = "IssueCardFragment"
        /** The name the screen goes on the back stack under; BaseDashboardActivity looks for TAG. */
        const val BACK_STACK_NAME = TAG

        /**
         * These forward to the instance for outside helpers. This getAppContext returns activity,
         * which may be null, while the member version throws when the fragment is detached.
         */
        fun getPrefs(fragment: IssueCardFragment) = fragment.getPrefs()
        fun getAppContext(fragment: IssueCardFragment): Context? = fragment.activity
        fun getHelper(fragment: IssueCardFragment) = fragment.getHelper()
        fun getLoginService(fragment: IssueCardFragment) = fragment.getLoginService()
        fun getSourceIdp(fragment: IssueCardFragment) = fragment.sourceIdp
        fun getIdToken(fragment: IssueCardFragment) = fragment.idToken

        /**
         * Sends the fragment's current idToken, so that token must be set before this is called.
         */
        fun callAutoRegister(fragment: IssueCardFragment, sourceIdp: String, email: String, region: String) =
            fragment.callAutoRegister(sourceIdp, email, fragment.idToken, region)

        /** The signed-in email must be the one the card is for; otherwise the mismatch is shown. */
        fun handleMicrosoftLogin(fragment: IssueCardFragment, email: String, title: String, sourceIdp: String) =
            fragment.showEmailMismatch(email, title, sourceIdp)
    }

    @JvmField val prefs = EncryptedPrefs()
    @JvmField val loginService = SettingsManager()
    private val helper = CardIssuePresenter()
    private lateinit var databaseHelper: DatabaseHelperDashBoardInfo
    private lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Taken from the arguments and passed on to the next screen; null when the arguments lack it.
     */
    private var organization: Organization? = null

    /**
     * idToken stays empty until registerAuthenticatedUser sets it, and while it is empty
     * onIssueCardServerEvent starts a forced SSO sign-in.
     */
    var sourceIdp = ""
    var idToken = ""
    var deeplinkRegion = ""
    var cardTemplateId = ""
    /**
     * The link's token. When it is null and no dashboard is stored, createContentView redirects to
     * the dashboard.
     */
    private var token: String? = null
    private var email = ""

    /**
     * Stays true until onAutoRegistrationEvent stores SUCCESS_DASHBOARD.
     */
    val isSuccessDashboardEmpty: Boolean
        get() = prefs.getString2(activity, "SUCCESS_DASHBOARD").isEmpty()

    // Values of the restore request, kept for the integrity token callback.
    var mApp = "alumniid123"
    var mAppVersion = ""
    var mAppType = ""
    var mAuthToken = ""
    var mAction = "restore"
    var mDeviceId = ""
    var mDeviceModel = ""

    fun getPrefs() = prefs
    fun getAppContext(): Context = requireActivity()
    fun getHelper() = helper
    fun getLoginService() = loginService
    fun getDatabaseHelper() = databaseHelper

    @Suppress("DEPRECATION")
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater!!.inflate(R.layout.fragment_issue_card, parent, false)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(requireContext().applicationContext)
        organization = arguments?.getParcelable("ORGANIZATION_MODEL")
        token = Utils.getDeepLinkingDataFromUri(activity, "token")
        cardTemplateId = Utils.getDeepLinkingDataFromUri(activity, "ctid") ?: ""
        // Each source applies only when the earlier one is null: with no deep-link email but a
        // token carrying an email claim, the claim is used; with neither, the stored EMAIL_ID.
        email = AppState.getInstance()?.deepLinkEmail
            ?: token?.let { JwtParser.getClaim(it, "email") } ?: prefs.getString2(activity, "EMAIL_ID")
        // The region likewise prefers the token's claim over the stored DEFAULT_REGION.
        deeplinkRegion = token?.let { JwtParser.getClaim(it, "region") }
            ?: prefs.getString2(activity, "DEFAULT_REGION")
        // These request values are filled before any request starts, because the later callbacks
        // read them.
        mAppVersion = Utils.getVersionCodeName(activity, false)
        mAppType = getString(StringIds2.app_type)
        mDeviceId = DeviceID().getDeviceId(activity)
        mDeviceModel = Utils.getDeviceName()
        // A stored dashboard skips the token check and issues the card at once. Without one, the
        // link's token starts the check, and with no token either the user is redirected.
        if (!isSuccessDashboardEmpty) {
            issueCard()
        } else if (token != null) {
            requestAlumni(token!!)
        } else {
            lifecycleScope.launch { DashboardRedirect(this@IssueCardFragment)() }
        }
        return view
    }

    private fun issueCard() {
        lifecycleScope.launch {
            // The invitation id comes from the link's iid parameter, or is empty when the link has
            // none.
            InvitationRequest(this@IssueCardFragment, email, Utils.getDeepLinkingDataFromUri(activity, "iid") ?: "")()
        }
    }

    @Subscribe
    fun onServerEvent(event: LoginEmailDataResponseEvent) {
        val data = event.checkUserDataResponse.data
        // The auth token is stored in both branches, before the restore or auto-register request
        // that follows.
        prefs.putString2(activity, "AUTH_TOKEN", data.authToken)
        // A registered user restores through Play Integrity, and onTokenReady then sends the
        // restore request.
        if (data.registered.equals("true", ignoreCase = true)) {
            mAuthToken = data.authToken
            PlayIntegrityToken.sessionToken = mAuthToken
            PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
        } else {
            lifecycleScope.launch {
                // The setup supplies the version, device id and region. Registration then uses the
                // link's token with the card-invite flow.
                val (version, deviceId, region) = NotRegisteredSetup(this@IssueCardFragment, requireActivity(), email)()
                loginService.autoRegister(
                    requireActivity(), mApp, version, mAppType, data.authToken, token, deviceId,
                    "Android", mDeviceModel, "Android", this@IssueCardFragment, region, "card-invite"
                )
            }
        }
    }

    /** The restore request carries the integrity token and the link's region. */
    override fun onTokenReady(integrityToken: String) {
        submitAppInfo(requireActivity(), integrityToken, deeplinkRegion)
    }

    @Subscribe
    fun onAuthenticationEvent(event: AuthenticateResultHolder) {
        // Only a successful reply stores the email and opens the code screen under request 33 with
        // the OTP time stamp; a failure status is ignored here.
        if (event.authenticateResponse.status.equals("success", ignoreCase = true)) {
            prefs.putString2(activity, "EMAIL_ID", email)
            val bundle = Bundle()
            bundle.putString("OTP_TIME_STAMP", event.authenticateResponse.otpTimeStamp)
            Utils.startActivityResultBoolean(
                activity, EmailVerifyCodeActivity::class.java, bundle, "IS_NOT_REGISTERED", false,
                "IS_FROM_DEEP_LINKING", true, 33, true
            )
        }
    }

    @Subscribe
    fun onAutoRegistrationEvent(event: AutoRegisterSuccessEvent) {
        val response = event.autoRegisterResponse
        // Success stores the account tokens and the SUCCESS_DASHBOARD marker, which makes
        // isSuccessDashboardEmpty false, then issues the card.
        if (response.status.equals("success", ignoreCase = true)) {
            prefs.putString2(activity, "EMAIL_ID", email)
            prefs.putString2(activity, "USER_TOKEN", response.userToken)
            prefs.putString2(activity, "DEVICE_TOKEN", response.deviceToken)
            prefs.putString2(activity, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD")
            issueCard()
        }
    }

    @Subscribe
    fun onProfileUpdateEvent(event: ProfileSuccessEvent) {
        issueCard()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 33) {
            // Request 33 is the emailed-code check: a verified code issues the card, and any other
            // result closes the activity.
            if (resultCode == Activity.RESULT_OK) issueCard() else requireActivity().finish()
        }
    }

    /**
     * A card that forces SSO signs in with its provider once; then the card form opens for a
     * check-card-exists step, the next step screen otherwise.
     */
    @Subscribe
    fun onIssueCardServerEvent(event: CardIssueSuccess) {
        // A reply without a card does nothing.
        val card = event.response.card ?: return
        val ssoSettings = card.ssoSettings
        // Forced SSO runs only while idToken is empty; once a sign-in has set it, a later reply
        // passes this check.
        if (ssoSettings?.forceSso == true && idToken.isEmpty()) {
            signInWithSso(ssoSettings.sourceIdp)
            return
        }
        val steps = event.response.workflowSteps
        // No steps means no next screen, and the queue then keeps its earlier contents.
        if (steps.isNullOrEmpty()) return
        // The shared queue is replaced rather than appended to, so steps from an earlier card are
        // not left behind.
        WorkflowQueue.steps.clear()
        WorkflowQueue.steps.addAll(steps)
        // Case is ignored, so a step named "Check-Card-Exists" also opens CardFormFragment.
        val checkCardExists = steps.any { it.equals("check-card-exists", ignoreCase = true) }
        val nextFragment = if (checkCardExists) CardFormFragment() else NextStepFragment()
        // The next screen goes on under TAG, with the card, its API token and its name passed
        // along.
        Utils.setIssueCardResponseFragment(
            nextFragment, requireActivity(), TAG, Bundle(), 0, organization, null, card,
            card.apiToken, true, card.cardName, true, true, "", ""
        )
    }

    private fun signInWithSso(provider: String?) {
        // Only the Microsoft provider name uses MSAL; any other value, null included, takes the
        // Google path.
        if (provider == LoginProvider.MICROSOFT.providerName) {
            // Each MSAL callback runs its handler in lifecycleScope, so the handler is cancelled
            // if the fragment is destroyed.
            SignInManager.signIn(requireActivity(), object : AuthenticationCallback {
                override fun onSuccess(result: IAuthenticationResult) {
                    lifecycleScope.launch { MicrosoftSignInFlow(result, this@IssueCardFragment)() }
                }

                override fun onError(exception: MsalException) {
                    lifecycleScope.launch { MicrosoftErrorHandler(exception, this@IssueCardFragment)() }
                }

                override fun onCancel() {
                    lifecycleScope.launch { MicrosoftCancelHandler(this@IssueCardFragment)() }
                }
            })
        } else {
            lifecycleScope.launch {
                GoogleSignInResult(SignInManager.fetchGoogleIdToken(requireActivity()), this@IssueCardFragment)()
            }
        }
    }

    /** Auto-registers with the SSO token sent as the password, as the invitation screen does. */
    fun callAutoRegister(sourceIdp: String, email: String, token: String, region: String = deeplinkRegion) {
        // The email is replaced and stored before the request, so onAutoRegistrationEvent later
        // saves this email.
        this.email = email
        prefs.putString2(activity, "EMAIL_ID", email)
        // The flow name is sso and the provider name is sent along, where the signed-out path uses
        // card-invite with the link's token.
        loginService.autoRegisterWithFallbackClient(
            requireActivity(), mApp, mAppVersion, mAppType, token, mDeviceId, "Android", mDeviceModel,
            "Android", this, region, "sso", sourceIdp
        )
    }

    /** The card is for another email than the one signed in with: the user goes back to the dashboard. */
    fun showEmailMismatch(selectedEmail: String, expectedEmail: String, sourceIdp: String) {
        DialogBox(
            activity, getString(R.string.email_mismatch_title),
            getString(R.string.email_mismatch_message, selectedEmail, expectedEmail),
            getString(android.R.string.ok), object : IDialogBoxListener {
                override fun onDialogOkPressed() {
                    // OK returns to the dashboard; cancel does nothing.
                    lifecycleScope.launch { DashboardRedirect(this@IssueCardFragment)() }
                }

                override fun onDialogCancelPressed() {}
                override fun getInputData(input: CharSequence) {}
                override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
            })
    }

    /**
     * All the error events below end in the same snack bar.
     */
    @Subscribe
    fun onCheckUserErrorEvent(event: ErrorInfo) = showError(event.code, event.message)

    @Subscribe
    fun onAuthenticationEventError(event: LoginParams) = showError(event.code, event.message)

    @Subscribe
    fun onAutoRegistrationEventError(event: AutoRegisterDataErrorEvent) = showError(event.code, event.message)

    @Subscribe
    fun onCardDetailErrorEvent(event: CardDetailErrorEvent) = showError(event.code, event.message)

    @Subscribe
    fun onIssueCardServerErrorEvent(event: CardIssueResult) {
        // Only the first error entry is shown, and only when it is an IssueCardResponse.ErrorInfo;
        // a null or empty list shows nothing.
        val error = event.errorInfo?.firstOrNull() as? IssueCardResponse.ErrorInfo ?: return
        showError(error.errorCode, error.errorMessage)
    }

    private fun showError(code: String?, message: String?) {
        // The text comes from the assets error file for the code, with the server message passed
        // along.
        Utils.showSnackBar(coordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(activity, code, message), true)
    }
}

/** A Microsoft account other than the card's email: the mismatch is shown. */
internal suspend fun applyAuthenticatedEmail(fragment: IssueCardFragment, email: String) =
    MicrosoftProfileLookup(fragment, email)()

/** Registers or updates the profile for the signed-in Microsoft account, for the link's region. */
internal suspend fun registerAuthenticatedUser(
    isNewEmail: Boolean, isSuccessDashboardEmpty: Boolean, fragment: IssueCardFragment, email: String, token: String
) {
    // The token is kept on the fragment before the profile sync, so callAutoRegister sends it and
    // a later CardIssueSuccess passes the forced-SSO check.
    fragment.idToken = token
    MicrosoftProfileSync(isNewEmail, isSuccessDashboardEmpty, fragment, email, fragment.deeplinkRegion)()
}

/** A failed Microsoft sign-in goes back to the dashboard. */
internal suspend fun handleAuthFailure(fragment: IssueCardFragment) = MicrosoftDashboardRedirect(fragment)()
