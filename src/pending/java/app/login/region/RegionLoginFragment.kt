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

class RegionLoginFragment {
    /**
     * All four callbacks do nothing, so button presses, typed input and list selections from the
     * dialog are ignored.
     */
    class NoOpDialogListener4 : IDialogBoxListener {
        override fun onDialogOkPressed() {}
        override fun onDialogCancelPressed() {}
        override fun getInputData(input: CharSequence) {}
        override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
    }
    /**
     * Saves the dashboard user and token to the local database on its own thread rather than the
     * caller's.
     */
    class UserInfoSaveThread(
        private val mDashboardData: DashboardData,
        private val fragment: RegionLoginFragment
    ) : Thread() {
        override fun run() {
            val accessToken: String = mDashboardData.token
            // Photo bytes come from converting the photo URL inside this thread; without a photo
            // the row is stored with null image bytes.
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
     * Does not call super, so the default event population is skipped; each event only clears the
     * host's click and long-click flags.
     */
    class NonClickableAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            host.isClickable = false
            host.isLongClickable = false
        }
    }
    class MsalSuccessHandler internal constructor(
        private val fragment: RegionLoginFragment,
        private val result: IAuthenticationResult
    ) {
        fun handle() {
            try {
                Timber.tag(TAG).d("Microsoft Auth: Success")
                // A null providerName makes this throw; the catch below logs it and sign-in is not
                // started.
                fragment.ssoProvider = LoginProvider.MICROSOFT.providerName!!
                UtilsNew.setCurrentSourceIdp(fragment.ssoProvider)
                // Set before startEmailSignIn; if a later step throws, the flag stays true.
                fragment.isSSOInProgress = true
                val account: IAccount = result.account
                SignInManager.setCurrentAccount(account)
                // Receives the ID token, while the username is what goes to startEmailSignIn.
                fragment.email = account.idToken
                fragment.startEmailSignIn(fragment.ssoProvider, account.username)
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error processing Microsoft authentication success")
            }
        }
    }
    class MsalErrorReporter internal constructor(private val exception: MsalException) {
        fun report() {
            try {
                Timber.tag(TAG).e(exception, "Microsoft Auth: Error")
                if (exception is MsalClientException) {
                    // Handle specific client exceptions
                    val clientEx = exception
                    // A null message makes this throw, which the outer catch only logs. Errors
                    // containing this text end handling here.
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
