/*
 * Runs an email login against one region: building the view resolves and stores the region, the
 * submit button checks the email, and a registered email leads to an integrity token,
 * authentication and then a code screen. The steps are linked by Otto @Subscribe handlers and the
 * onTokenReady callback, with region and authToken held in fields between them, so onServerEvent
 * must set authToken before onTokenReady runs. An OK result from the code screen saves the region
 * as DEFAULT_REGION, notifies regionLockObj and pops this fragment. The nested Microsoft sign-in
 * handler feeds an account's username back into startEmailSignIn.
 */
package app.login.region

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import app.dashboard.DashboardData
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.zenmedex.model.Organization
import com.utilities.IDialogBoxListener
import com.utilities.Utils
import com.utilities.UtilsNew
import timber.log.Timber
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.prefs.EncryptedPrefs
import app.regions.LoginCallback
import app.regions.RegionListFragment
import app.ui.BaseFragment
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.EmailVerifyCodeActivity
import com.dorbedex.dorbedex.R
import com.login.AuthenticateResultHolder
import com.login.LoginEmailDataResponseEvent
import com.login.PlayIntegrityToken
import com.login.SettingsManager
import com.squareup.otto.Subscribe
import com.utilities.DeviceID
import com.utilities.SignInType
import com.zalvenor.model.Region
import java.util.Stack

/**
 * Every use of regionLockObj goes through ?., so a null callback only skips the success and error
 * notifications.
 */
class RegionLoginFragment(val regionLockObj: LoginCallback?) : BaseFragment(), PlayIntegrityToken.SessionTokenListener,
    RegionListFragment.RegionSelectListener {

    /**
     * Gives a no-argument constructor, which FragmentManager needs to recreate a fragment; such an
     * instance has no callback.
     */
    constructor() : this(null)

    companion object {
        const val TAG = "RegionLoginFragment"
    }

    /**
     * Each createContentView pushes one entry and each onBack pops one.
     */
    val regionBackStack = Stack<String>()
    /**
     * Set in createContentView; reading it earlier, including from UserInfoSaveThread, throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var databaseHelperDashBoardInfo: DatabaseHelperDashBoardInfo
    /**
     * Written by MsalSuccessHandler when a Microsoft sign-in succeeds.
     */
    internal var ssoProvider = ""
    internal var isSSOInProgress = false
    internal var email: String? = null
    private val prefs = EncryptedPrefs()
    private val loginHelper = SettingsManager()
    private var region = ""
    private var authToken = ""

    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A null inflater throws a NullPointerException here.
        val view = inflater!!.inflate(R.layout.fragment_login_email, parent, false)
        databaseHelperDashBoardInfo = DatabaseHelperDashBoardInfo.getInstance(requireContext())
        // The region comes as an abbreviation or as a Region; without either the current one is used.
        region = arguments?.getString("REGION") ?: arguments?.getParcelable<Region>("REGION_OBJECT")?.abbr
            ?: prefs.getString(requireContext(), "CURRENT_REGION")
        // Saving the region makes it the fallback the next time this screen is built without
        // region arguments.
        prefs.putString(requireContext(), "CURRENT_REGION", region)
        // If the database has no row for the region, the name is null and the label shows empty
        // text.
        view.findViewById<TextView>(R.id.tv_region).text = databaseHelperDashBoardInfo.getRegion(region)?.name
        // The region opens the list of every region (RegionListFragment), which picks the one to log in to.
        view.findViewById<View>(R.id.tv_region).setOnClickListener {
            // Passing this fragment as the listener lets the list report the chosen region through
            // onRegionSelected.
            Utils.setFragment(requireContext(), RegionListFragment(this), RegionListFragment.FRAGMENT_TAG, Bundle(), false, null)
        }
        val emailInput = view.findViewById<EditText>(R.id.email_input)
        emailInput.setText(arguments?.getString("EMAIL_ID"))
        view.findViewById<View>(R.id.email_submit).setOnClickListener {
            Utils.hideKeyboardFrom(activity, it)
            startEmailSignIn(LoginProvider.NONE.providerName ?: "", emailInput.text.toString().trim())
        }
        // A new view adds another entry even if an earlier one was never popped.
        regionBackStack.push("email")
        return view
    }

    /** Checks the account of [username] in this fragment's region. */
    fun startEmailSignIn(provider: String, username: String) {
        Timber.tag(TAG).d("startEmailSignIn: %s", provider)
        // The email is saved before the check, so it stays stored even when the account turns out
        // not to be registered.
        prefs.putString(requireContext(), "EMAIL_ID", username)
        // The region field scopes the user check to the region shown on screen.
        loginHelper.checkUser(requireContext(), "alumniid123", Utils.getVersionCodeName(requireContext(), false),
            getString(R.string.app_type), username, "email", DeviceID().getDeviceId(requireContext()), this, region)
    }

    @Subscribe
    fun onServerEvent(event: LoginEmailDataResponseEvent) {
        val data = event.checkUserDataResponse.data
        // Only "true" in any letter case counts as registered; "false", "yes" or an empty value
        // all report the error and stop the flow.
        if (!data.registered.equals("true", ignoreCase = true)) {
            Utils.showMessage(getString(R.string.email_not_registered), activity, true)
            regionLockObj?.onLoginError()
            return
        }
        // Kept in a field because onTokenReady sends it later, after the integrity request
        // completes.
        authToken = data.authToken
        // The shared session token is set before the request starts, so the integrity request is
        // bound to this auth token.
        PlayIntegrityToken.sessionToken = authToken
        PlayIntegrityToken.requestIntegrityToken(requireContext(), this)
    }

    override fun onTokenReady(token: String) {
        // The integrity token and the stored auth token go together into the authentication call
        // for the same region.
        loginHelper.authenticateUser(requireContext(), "alumniid123", Utils.getVersionCodeName(requireContext(), false),
            getString(R.string.app_type), authToken, "restore", DeviceID().getDeviceId(requireContext()), "Android",
            Utils.getDeviceName(), "Android", this, token, region)
    }

    @Subscribe
    fun onAuthenticationEvent(holder: AuthenticateResultHolder) {
        val response = holder.authenticateResponse
        // A status other than "success" is dropped silently, with no error callback, unlike an
        // unregistered email.
        if (!response.status.equals("success", ignoreCase = true)) return
        prefs.putString(activity, "AUTH_TOKEN", response.authToken)
        val bundle = Bundle()
        bundle.putString("OTP_TIME_STAMP", response.otpTimeStamp)
        bundle.putString("SIGN_IN_TYPE", SignInType.NOTA.type)
        // Request code 33 must match the check in onActivityResult, or a successful verification
        // is never acted on.
        Utils.startActivityResult(activity, EmailVerifyCodeActivity::class.java, bundle, "CLASS_TAG", TAG, 33, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed verification leaves this screen open and DEFAULT_REGION unchanged.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            // The region logged in to becomes the active one.
            prefs.putString(requireContext(), "DEFAULT_REGION", region)
            regionLockObj?.onLoginSuccess()
            // The callback runs before the pop, while the fragment is still attached.
            parentFragmentManager.popBackStack()
        }
    }

    /** The region chosen in the region list; this screen shows it when it comes back. */
    override fun onRegionSelected(region: Region?) {
        // With a null region the elvis return exits before writing, so the previous REGION
        // argument stays.
        arguments?.putString("REGION", region?.abbr ?: return)
    }

    /** Steps back inside the region login. */
    fun onBack() {
        // java.util.Stack throws EmptyStackException when onBack runs with no entry left.
        regionBackStack.pop()
    }

    /**
     * Every IDialogBoxListener callback is empty, so dialogs given this listener close with no
     * follow-up.
     */
    class NoOpDialogListener4 : IDialogBoxListener {
        override fun onDialogOkPressed() {}
        override fun onDialogCancelPressed() {}
        override fun getInputData(input: CharSequence) {}
        override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
    }
    /**
     * Runs the user-info database write on its own thread, reading the helper from the given
     * fragment.
     */
    class UserInfoSaveThread(
        private val mDashboardData: DashboardData,
        private val fragment: RegionLoginFragment
    ) : Thread() {
        override fun run() {
            val accessToken: String = mDashboardData.token
            // With a photo, the value is turned into a bitmap and then bytes for storage; without
            // one, null bytes are stored with the token.
            if (mDashboardData.dashboardData.user?.photo != null) {
                fragment.databaseHelperDashBoardInfo.insertUserInfo(mDashboardData.dashboardData.user,
                    Utils.getBytes(
                        Utils.convertImageUrlToBitmap(
                            mDashboardData.dashboardData.user?.photo
                        )
                    ), accessToken)
            } else {
                fragment.databaseHelperDashBoardInfo.insertUserInfo(mDashboardData.dashboardData.user, null, accessToken)
            }
        }
    }
    /**
     * Whenever an accessibility event is populated for the host, the view is switched to neither
     * clickable nor long-clickable.
     */
    class NonClickableAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            host.isClickable = false
            host.isLongClickable = false
        }
    }
    /**
     * Switches the fragment into Microsoft SSO mode and restarts the email check with the
     * account's username.
     */
    class MsalSuccessHandler internal constructor(
        private val fragment: RegionLoginFragment,
        private val result: IAuthenticationResult
    ) {
        fun handle() {
            try {
                Timber.tag(TAG).d("Microsoft Auth: Success")
                // A null provider name throws here; the catch below logs it and the sign-in stops.
                fragment.ssoProvider = LoginProvider.MICROSOFT.providerName!!
                UtilsNew.setCurrentSourceIdp(fragment.ssoProvider)
                fragment.isSSOInProgress = true
                val account: IAccount = result.account
                // The account is stored before the email check starts, so later steps can read it.
                SignInManager.setCurrentAccount(account)
                fragment.email = account.idToken
                fragment.startEmailSignIn(fragment.ssoProvider, account.username)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error processing Microsoft authentication success")
            }
        }
    }
    /**
     * Logs an MSAL failure, plus the error code for service errors; the outer catch keeps failures
     * while reporting from reaching the caller.
     */
    class MsalErrorReporter internal constructor(private val exception: MsalException) {
        fun report() {
            try {
                Timber.tag(TAG).e(exception, "Microsoft Auth: Error")
                if (exception is MsalClientException) {
                    // Handle specific client exceptions
                    val clientEx = exception
                    // A client error whose message says the user is already signed in ends
                    // reporting after the first log line.
                    if (clientEx.message!!.contains("already signed in", ignoreCase = true)) {
                        return
                    }
                }
                if (exception is MsalServiceException) {
                    // Handle specific service exceptions
                    val serviceEx = exception
                    Timber.tag(TAG).e("Service Exception: " + serviceEx.errorCode)
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error handling Microsoft authentication exception")
            }
        }
    }
    class NoOpDialogListener2 : IDialogBoxListener {
        override fun onDialogOkPressed() {
        }
        override fun onDialogCancelPressed() {
        }
        override fun getInputData(input: CharSequence) {
        }
        override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {
        }
    }
    class NoOpDialogListener3 : IDialogBoxListener {
        override fun onDialogOkPressed() {
        }
        override fun onDialogCancelPressed() {
        }
        override fun getInputData(input: CharSequence) {
        }
        override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {
        }
    }
    class NoOpDialogListener : IDialogBoxListener {
        override fun getListSelectData(
            position: Int,
            selectData: String,
            selectDataUrl: String,
            organization: Organization
        ) {
        }

        override fun onDialogOkPressed() {
        }

        override fun onDialogCancelPressed() {
        }

        override fun getInputData(input: CharSequence) {
        }
    }
}
