package app.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.Id123Application
import com.dorbedex.dorbedex.WelcomeAddIdCard
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalClientException
import com.microsoft.identity.client.exception.MsalException
import com.microsoft.identity.client.exception.MsalServiceException
import com.utilities.DeviceID
import com.utilities.JWTPayloadEnum
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import w0.Analytics

class CardTemplateFragment : Fragment() {
    /**
     * Fetch the device id.
     */
    class FetchAccountIdStep(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke() = DeviceID().getDeviceId(fragment.requireContext())
    }

    /**
     * Fetch the default region from shared preferences.
     */
    class FetchSsoTokenStep(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke(): String? {
            return getPreferences(fragment).getString2(
                fragment.requireContext(),
                "DEFAULT_REGION"
            )

        }
    }

    /**
     * Get the app version code name.
     */
    class ProcessIdTokenStep(private val fragment: CardTemplateFragment) {
        suspend operator fun invoke(): String {
            return Utils.getVersionCodeName(fragment.requireContext(), false)
        }
    }

    class AuthSuccessCoroutine(
        private val authenticationResult: IAuthenticationResult,
        private val fragment: CardTemplateFragment,
    ) {
        suspend operator fun invoke() {
            try {
                timber.log.Timber.tag(TAG).d("Microsoft Auth: Success")

                // The provider must be stored first, because every later getSourceIdp call in this
                // block reads it back.
                setSourceIdp(fragment, LoginProvider.MICROSOFT.providerName!!)
                UtilsNew.currentSourceIdp = getSourceIdp(fragment)
                SignInManager.setCurrentAccount(authenticationResult.account)
                val token = authenticationResult.account.idToken
                // The address is lower-cased once, so the stored SSO email, the selected email,
                // the database row and the new-email check all see the same string.
                val selectedEmail = authenticationResult.account.username.lowercase()
                setSsoToken(fragment, token)
                setSsoEmail(fragment, selectedEmail)
                setSelectedEmail(fragment, selectedEmail)
                val intoken = authenticationResult.account.idToken.toString()

                // The expiration claim is read from the ID token's JWT payload and stored with the
                // token in the same row.
                val jwtExpiration = UtilsNew.getJwtData(
                    intoken, JWTPayloadEnum.EXPIRATION.payload
                )
                getDatabaseHelper(fragment)!!.insertIntoSOSDetailTable(
                    "", token, "", selectedEmail, "OK", jwtExpiration,
                    getPreferences(fragment).getString2(
                        fragment.context,
                        "DEFAULT_REGION"
                    ), getSourceIdp(fragment)
                )
                // An email that counts as newly authenticated goes through userProfileUpdatePost;
                // any other email goes through runProfileUpdate with the stored provider.
                if (UtilsNew.isNewAuthenticatedEmail(
                        selectedEmail, fragment.requireContext(), getPreferences(fragment)
                    )
                ) {
                    UtilsNew.userProfileUpdatePost(
                        fragment.requireContext(),
                        getPreferences(fragment),
                        token,
                        fragment
                    )
                } else {
                    runProfileUpdate(fragment, getSourceIdp(fragment), selectedEmail, token)
                }
            } catch (e: Exception) {
                // Any failure above, including a null database helper, ends here. The provider is
                // reset to NONE, so a half-finished sign-in does not keep Microsoft as the current
                // source.
                UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName
                timber.log.Timber.tag(TAG).e(e, "Microsoft Auth: Error in success callback")
            }
        }
    }

    class AuthErrorCoroutine(
        private val exception: MsalException?,
        private val fragment: CardTemplateFragment,
    ) {
        suspend operator fun invoke() {
            try {
                Timber.tag(TAG).e(exception, "Microsoft Auth: Error")
                UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName

                // A non-empty SUCCESS_DASHBOARD value sends the user back to the dashboard.
                // Otherwise, including when the value is empty, the add-ID-card welcome screen
                // opens.
                when {
                    getPreferences(fragment).getString2(
                        getAppContext(fragment), "SUCCESS_DASHBOARD"
                    ).isNotEmpty() -> {
                        fragment.activity?.finish()
                        val intent = Intent(
                            fragment.context, DashboardNativeActivity::class.java
                        )
                        fragment.startActivity(intent)
                    }

                    else -> {
                        Utils.openWelcomeIdCardActivity(
                            fragment.activity, WelcomeAddIdCard::class.java
                        )
                    }
                }

                // Check if the error says the user is already signed in -- if so, ignore it.
                if (exception is MsalClientException &&
                    exception.message!!.contains(
                        "already signed in",
                        ignoreCase = true
                    )
                ) {
                    return
                }

                if (exception is MsalServiceException) {
                    Timber.tag(TAG)
                        .e("Microsoft Auth: Service Exception - ${exception.localizedMessage}")
                }
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Microsoft Auth: Error in error callback")
            }
        }
    }

    class CancelAuthCoroutine(private val fragment: CardTemplateFragment) {
        /**
         * This has no try/catch, unlike the success and error handlers, so any exception reaches
         * the caller.
         */
        suspend operator fun invoke() {
            timber.log.Timber.tag(TAG).d("Microsoft Auth: Cancelled")
            // Cancelling clears the provider in the same way the error path does.
            UtilsNew.currentSourceIdp = LoginProvider.NONE.providerName

            when {
                getPreferences(fragment).getString2(
                    getAppContext(fragment), "SUCCESS_DASHBOARD"
                ).isNotEmpty() -> {
                    fragment.activity?.finish()
                    val intent = Intent(
                        fragment.context, DashboardNativeActivity::class.java
                    )
                    fragment.startActivity(intent)
                }

                else -> {
                    Utils.openWelcomeIdCardActivity(
                        fragment.activity, WelcomeAddIdCard::class.java
                    )
                }
            }
        }
    }


    class CardDetailPostTask(
        private val context: Context?,
        private val fragment: CardTemplateFragment,
        private val cardNumber: String,
        private val firstName: String,
        private val lastName: String,
        private val dateOfBirth: String,
        private val address: String,
        private val city: String,
        private val postcode: String,
        private val country: String,
        private val emails: ArrayList<String>,
        private val ssoEmail: String?,
        private val ssoToken: String?,
        private val sourceIdp: String,
    ) {
        suspend fun run() {
            try {
                // The explicit context is used first, then the fragment's, then the application's.
                val ctxt = context
                    ?: fragment.context
                    ?: Id123Application.getAppContext()

                // With no context at all, nothing is posted and nothing is logged.
                if (ctxt == null) return

                // The region is read on the IO dispatcher before the post, so it is passed to
                // cardDetailPost as a value.
                val defaultRegion = withContext(Dispatchers.IO) {
                    getPreferences(fragment).getString2(ctxt, "DEFAULT_REGION")
                }

                withContext(Dispatchers.IO) {
                    getCardRepository(fragment).cardDetailPost(
                        ctxt,
                        cardNumber,
                        firstName,
                        lastName,
                        dateOfBirth,
                        address,
                        city,
                        postcode,
                        country,
                        emails,
                        LinkedHashMap(),
                        true,
                        null,
                        ssoEmail,
                        ssoToken,
                        fragment,
                        defaultRegion,
                        sourceIdp
                    )
                }

                // The attempt is logged only after cardDetailPost returns. If it throws, the catch
                // below logs the error and no analytics event is sent.
                Analytics.logEvent(Analytics.EVENT_CARD_DETAIL_POST, "status", "attempt")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Error in cardDetailPost")
            }
        }
    }
companion object {

    private const val TAG = "CardTemplateFragment"
}
}
