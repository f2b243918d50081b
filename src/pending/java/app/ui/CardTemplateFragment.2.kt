package app.ui

import androidx.lifecycle.lifecycleScope
import app.resources2.StringIds2
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.utilities.Utils
import com.utilities.UtilsNew
import events.IssueCardResponseEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CardTemplateFragment : OrganisationBaseFragment() {

    private var preferences: Preferences = Preferences.getInstance()
    private var loginManager: SignInManager = SignInManager
    private val TAG = "CardTemplate"
    private var ssoToken: String? = null
    private var ssoEmail: String? = null
    private lateinit var issueCardResponseEvent: IssueCardResponseEvent



    private fun startGoogleSignIn() {
        GoogleSignInService.getInstance(requireContext(), requireActivity())
        // getGoogleAccessToken is only populated after getInstance, so the listener must be
        // attached after the first getInstance call and before initiateGoogleSignIn.
        GoogleSignInService.getGoogleAccessToken?.setOnLoginEventListener(object : GoogleSignInService.GoogleLoginEventInteractor {
            override fun onAccessTokenSuccess(account: GoogleSignInAccount?, idToken: String?) {
                lifecycleScope.launch {
                    // Throws if the Google account or ssoToken is null. ssoToken is set only by
                    // the Microsoft callback or an earlier RegistrationFlow run.
                    RegistrationFlow(idToken, this@CardTemplateFragment, account!!.email ?: "", ssoToken!!).run()
                }
            }

            override fun onDefaultLoginFailure() {
                showSnackBar(getString(StringIds2.signInError), true)
            }

            override fun onIdTokenSuccess(acct: GoogleSignInAccount?) {}
        })
        GoogleSignInService.getInstance(requireContext(), requireActivity())
            .initiateGoogleSignIn()
    }

    private val authenticationCallback = object : AuthenticationCallback {
        override fun onSuccess(authenticationResult: IAuthenticationResult) {
            val accessToken = authenticationResult.accessToken
            val idToken = authenticationResult.account.idToken

            val ssoEmail = (authenticationResult.account as? IAccount)?.username
            // A blank id token stops here without a message to the user. A null id token passes
            // this check and is rejected later in RegistrationFlow.
            if (idToken?.trim()?.isEmpty() == true) {
                Timber.tag(TAG).d("handleResultFromMicrosoft: ")
                return
            }

            // The access token is stored as ssoToken. RegistrationFlow later overwrites it with
            // the id token.
            ssoToken = accessToken
            this@CardTemplateFragment.ssoEmail = ssoEmail

            lifecycleScope.launch {
                RegistrationFlow(
                    idToken = idToken,
                    fragment = this@CardTemplateFragment,
                    ssoEmail = ssoEmail ?: "",
                    ssoToken = ssoToken ?: ""
                ).run()
            }
        }

        override fun onError(exception: MsalException?) {
            showSnackBar(getString(StringIds2.signInError), true)
        }

        override fun onCancel() {
            showSnackBar(getString(StringIds2.signInError), true)

        }

    }



    private class FetchVersionCodeName(private val fragment: CardTemplateFragment) {
        fun run(): String =
            Utils.getVersionCodeName(fragment.requireContext(), false)
    }

    @Suppress("unused")
    private class FetchDefaultRegion(private val fragment: CardTemplateFragment) {
        suspend fun run(): String? =
            fragment.preferences.getValue(fragment.requireContext(), "DEFAULT_REGION")
    }

    private class FetchUserToken(private val fragment: CardTemplateFragment) {
        suspend fun run(): String? =
            fragment.preferences.getValue(fragment.requireContext(), "USER_TOKEN")
    }

    /**
     * Starts sign-in with the provider whose name exactly matches sourceIdp. Any other value is
     * only logged.
     */
    private class IdpSignInAction(
        private val sourceIdp: String,
        private val fragment: CardTemplateFragment
    ) : () -> Unit {
        override fun invoke() {
            if (sourceIdp == LoginProvider.GOOGLE.providerName) {
                Timber.tag(DashboardNativeActivity.TAG).d("Initiating Google Sign-In")
                fragment.startGoogleSignIn()
            }
            else if (sourceIdp == LoginProvider.MICROSOFT.providerName) {
                Timber.tag(DashboardNativeActivity.TAG).d("Initiating Microsoft Sign-In")
                SignInManager.signIn(fragment.requireActivity(), fragment.authenticationCallback)
            }
            else if (sourceIdp == LoginProvider.SSO.providerName) {
                // Custom SSO results are delivered through issueCardResponseEvent, which must be
                // initialised before this branch runs or it throws.
                UtilsNew.authenticateWithCustomSSO(fragment.requireActivity(),fragment.issueCardResponseEvent,fragment.preferences)
            }
            else {
                Timber.tag(DashboardNativeActivity.TAG).d("Unknown sourceIdp: $sourceIdp")
            }
        }
   }

    private class FetchDeviceToken(private val fragment: CardTemplateFragment) {
        suspend fun run(): String? =
            fragment.preferences.getValue(fragment.requireContext(), "DEVICE_TOKEN")
    }

    private class RegistrationFlow(
        private val idToken: String?,
        private val fragment: CardTemplateFragment,
        private val ssoEmail: String,
        private val ssoToken: String
    ) {
        /**
         * Runs on the caller's dispatcher, normally the main thread from lifecycleScope. Only the
         * three fetch steps move to IO, one after another, so each finishes before the next
         * starts.
         */
        suspend fun run() {
            try {
                // The return exits run() entirely, so no fragment fields are touched when the id
                // token is missing.
                val token = idToken ?: run {
                    Timber.tag(fragment.TAG).e("idToken is null")
                    return
                }
                // The id token replaces any access token stored earlier, so later reads of
                // fragment.ssoToken see the id token. The ssoToken constructor value is still the
                // one passed to registration.
                fragment.ssoToken = token
                fragment.ssoEmail = ssoEmail

                val processedToken = withContext(Dispatchers.IO) {
                    ProcessIdTokenStep(fragment).run()
                }
                val accountIdVal = withContext(Dispatchers.IO) {
                    FetchAccountIdStep(fragment).run()
                }
                val sso = withContext(Dispatchers.IO) {
                    FetchSsoTokenStep(fragment).run()
                }

                // requireContext and getString throw if the fragment has detached during the IO
                // steps. The surrounding catch only logs this.
                fragment.loginManager.getAutoRegistration(
                    fragment.requireContext(),
                    "YOUR_APP_ID",
                    processedToken,
                    fragment.getString(StringIds2.appName),
                    token,
                    accountIdVal,
                    "Android",
                    Utils.getDeviceName(),
                    "Android",
                    fragment,
                    sso,
                    "sso",
                    ssoToken
                )
            } catch (e: Exception) {
                // Every failure, including a detached fragment, is only logged, and the user gets
                // no message.
                Timber.tag(fragment.TAG)
                    .e(e, "Error in getAutoRegistrationForGoogleAndMs")
            }
        }
    }

}
