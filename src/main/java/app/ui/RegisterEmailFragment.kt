/*
 * Runs the SSO registration path for this screen. After a Microsoft sign-in succeeds,
 * AuthSuccessHandler copies the provider name, ID token and username into the fragment's private
 * fields through companion accessors. It then calls loginWithEmail, which saves the username as
 * the e-mail and auto-registers with the token. AuthErrorLogger logs failed sign-ins, and
 * UserInfoSaver writes the dashboard user to the local database on its own thread.
 */
package app.ui

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import app.dashboard.DashboardData
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.utilities.Utils
import com.utilities.UtilsNew
import app.prefs.EncryptedPrefs
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.R
import com.login.SettingsManager
import com.utilities.DeviceID

class RegisterEmailFragment : BaseFragment() {

    private val prefs = EncryptedPrefs()
    private var sourceIdp = ""
    private var googleCredentialReceived = false
    /**
     * Filled by AuthSuccessHandler from the signed-in account. loginWithEmail sends it in place of
     * a password, so it must be set before that call.
     */
    private var idToken = ""
    /**
     * Holds the account username, which AuthSuccessHandler passes on as the e-mail address.
     */
    private var googleAccountId = ""

    /**
     * Auto-registers the signed-in account with the SSO token as its password, as the invitation
     * screen does.
     */
    private fun loginWithEmail(mSourceIdp: String, email: String) {
        // The e-mail is stored before the registration call, so it is saved whatever that call
        // returns. requireContext throws if the fragment is detached.
        prefs.putString(requireContext(), "EMAIL_ID", email)
        SettingsManager().autoRegisterWithFallbackClient(
            context, "alumniid123", Utils.getVersionCodeName(requireContext(), false),
            getString(R.string.app_type), idToken, DeviceID().getDeviceId(requireContext()), "Android",
            Utils.getDeviceName(), "Android", this, prefs.getString(requireContext(), "DEFAULT_REGION"),
            "sso", mSourceIdp
        )
    }

    /**
     * These accessors give the nested helper classes read and write access to the fragment's
     * private fields and method.
     */
    companion object {
        const val TAG = "RegisterEmailFragment"
        fun setSourceIdpStatic(f: RegisterEmailFragment, value: String) { f.sourceIdp = value }
        fun getSourceIdp(f: RegisterEmailFragment) = f.sourceIdp
        fun setGoogleCredentialReceivedStatic(f: RegisterEmailFragment, value: Boolean) { f.googleCredentialReceived = value }
        fun setIdTokenStatic(f: RegisterEmailFragment, value: String) { f.idToken = value }
        fun setGoogleAccountIdStatic(f: RegisterEmailFragment, value: String) { f.googleAccountId = value }
        fun getGoogleAccountId(f: RegisterEmailFragment) = f.googleAccountId
        fun loginWithEmailStatic(f: RegisterEmailFragment, idp: String, email: String) = f.loginWithEmail(idp, email)
        /**
         * Returns the shared database instance. requireContext throws if the fragment is no longer
         * attached when UserInfoSaver's thread reaches this call.
         */
        fun getDatabaseHelper(f: RegisterEmailFragment): DatabaseHelperDashBoardInfo =
            DatabaseHelperDashBoardInfo.getInstance(f.requireContext())
    }

/** Keeps the host view from being announced as clickable. */
internal class ClickDisabledDelegateCopy : AccessibilityDelegateCompat() {
    override fun onPopulateAccessibilityEvent(host: android.view.View, event: android.view.accessibility.AccessibilityEvent) {
        // The flags are set on the host view itself, so the change lasts after the event, not only
        // in what is announced.
        host.isClickable = false
        host.isLongClickable = false
    }
}

/** Keeps the host view from being announced as clickable. */
internal class ClickDisabledDelegate : AccessibilityDelegateCompat() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        host.isClickable = false
        host.isLongClickable = false
    }
}

/** Logs a failed Microsoft sign-in; errors raised while logging are caught and logged too. */
internal class AuthErrorLogger(private val exception: MsalException) {
    fun log() {
        try {
            // Every exception is logged once here. The checks below only decide whether an extra
            // service-exception line follows.
            timber.log.Timber.tag(RegisterEmailFragment.TAG)
                .e(exception, "Microsoft Auth: Error")
            // A client exception whose message mentions an existing sign-in stops here. A null
            // message makes the !! throw into the catch below.
            if (exception is com.microsoft.identity.client.exception.MsalClientException &&
                exception.message!!.contains("already signed in", ignoreCase = true)) {
                return
            }
            if (exception is MsalServiceException) {
                timber.log.Timber.tag(RegisterEmailFragment.TAG)
                    .e("Microsoft Auth: Service Exception - ${exception.localizedMessage}")
            }
        } catch (ex: Exception) {
            timber.log.Timber.tag(RegisterEmailFragment.TAG)
                .e(ex, "Microsoft Auth: Error handling exception")
        }
    }
}

/** Handles a successful MSAL authentication result and continues with the e-mail login. */
internal class AuthSuccessHandler(
    private val fragment: RegisterEmailFragment,
    private val result: IAuthenticationResult
) {
    fun handle() {
        try {
            timber.log.Timber.tag(RegisterEmailFragment.TAG).d("Microsoft Auth: Success")
            // Order matters: the provider name must be stored before setCurrentSourceIdp reads it
            // back, and the token and username must be stored before loginWithEmail uses them.
            setSourceIdpStatic(fragment, LoginProvider.MICROSOFT.providerName!!)
            UtilsNew.setCurrentSourceIdp(getSourceIdp(fragment))
            setGoogleCredentialReceivedStatic(fragment, true)
            val account = result.account
            SignInManager.setCurrentAccount(account)
            setIdTokenStatic(fragment, account.idToken)
            setGoogleAccountIdStatic(fragment, account.username)
            loginWithEmailStatic(fragment, getSourceIdp(fragment), getGoogleAccountId(fragment))
        } catch (e: Exception) {
            timber.log.Timber.tag(RegisterEmailFragment.TAG)
                .e(e, "Microsoft Auth: Error in success callback")
        }
    }
}

/** Saves the dashboard user, with the photo when one is set, to the local database. */
internal class UserInfoSaver(
    private val dashboardData: DashboardData,
    private val fragment: RegisterEmailFragment
) : Thread() {
    /**
     * This runs on a separate thread only when started with start(). Both branches store the token
     * read once above.
     */
    override fun run() {
        val token = dashboardData.token
        // A user with a photo URL has it converted to a bitmap and then to bytes before insertion.
        // Without a photo, null is stored in place of the bytes.
        if (dashboardData.dashboardData.user?.photo != null) {
            getDatabaseHelper(fragment).insertUserInfo(
                dashboardData.dashboardData.user,
                Utils.getBytes(Utils.convertImageUrlToBitmap(dashboardData.dashboardData.user?.photo)),
                token
            )
        } else {
            getDatabaseHelper(fragment).insertUserInfo(dashboardData.dashboardData.user, null, token)
        }
    }
}

}
