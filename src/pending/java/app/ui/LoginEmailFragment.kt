package app.ui

import android.content.Context
import android.os.Build
import androidx.fragment.app.Fragment
import com.dorbedex.dorbedex.AppState
import com.dorbedex.dorbedex.BaseDashboardActivity
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.login.AutoRegisterSuccessEvent
import com.login.LoginProvider
import com.login.SignInManager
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
import jwt.JwtDecoder
import com.dorbedex.dorbedex.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale

class LoginEmailFragment : Fragment() {

    class RegisteredRegionsCaller(
        private val email: String,
        private val fragment: LoginEmailFragment
    ) {
        /**
         * Saves the email before the region lookup. If saving fails, the lookup is skipped, so a
         * later step that reads EMAIL_ID never sees a value that was not stored.
         */
        suspend fun run() {
            try {
                // The preference writes run on the main thread, and the lookup below only starts
                // after they finish.
                withContext(Dispatchers.Main) {
                    EmailSaver(fragment, email).run()
                }
            } catch (e: Exception) {
                Timber.tag(fragment.logTag).e(e, "Error in callRegisteredRegions")
                return
            }

            try {
                // A null result is turned into an exception so it is logged by the catch below,
                // not passed on.
                val encrypted = fragment.aesEncryptionHelper.encrypt(email)
                    ?: throw IllegalStateException("Encryption failed")
                // The encrypted string is split on "|". The first part is sent as the value and
                // the second as the nonce. Without a "|", parts[1] throws and the lookup is only
                // logged.
                val parts = encrypted.split("|")
                // The check is strictly greater than O, so API 26 itself still sends "aes-gcm".
                val encryptionType = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) "aes-256-gcm" else "aes-gcm"
                val nonce = parts[1]
                fragment.regionHelper.fetchRegisteredRegion(
                    fragment.requireContext(),
                    parts[0],
                    "APP_ID_PLACEHOLDER",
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
            when (error) {
                is MsalClientException -> {
                    // Only client errors whose message contains "already signed in" (any case) go
                    // further. A null message counts as no match, and every other client error is
                    // only logged.
                    if (error.message?.contains("already signed in", ignoreCase = true) == true) {
                        withContext(Dispatchers.Main) {
                            NoOpSignInCoroutine().run()
                        }
                    }
                }
                is MsalServiceException -> {
                    // Service errors are logged a second time here. Other MsalException types get
                    // only the log line above.
                    Timber.tag(fragment.logTag).e("%s: onError: %s", logName, error.localizedMessage)
                }
            }
        }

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
                // The account must be saved first, because it sets userId. Requesting the OTP
                // before it would use the previous userId.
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
                // This throws if providerName is null. The catch below then logs it, and no OTP is
                // requested.
                fragment.sourceIdp = LoginProvider.MICROSOFT.providerName!!
                UtilsNew.currentSourceIdp = fragment.sourceIdp
                BaseDashboardActivity.setLoggedIn(true)
                SignInManager.currentAccount = result.account
                // With no account, the token and userId become empty strings, not null.
                fragment.idToken = SignInManager.currentAccount?.idToken ?: ""
                fragment.userId = SignInManager.currentAccount?.username ?: ""
            }
        }
    }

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
            // The login type is fixed to "email", and the region comes from the saved
            // CURRENT_REGION.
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
                // Any status other than "success" (any case) is ignored without a log line.
                if (response.status.equals("success", ignoreCase = true)) {
                    val exp = JwtDecoder.getClaim(fragment.idToken, "exp")
                    // The userId is lowercased with Locale.ROOT, so the stored value does not
                    // change with the device language.
                    fragment.databaseHelperDashBoardInfo.insertIntoSOSDetailTable(
                        "",
                        fragment.idToken,
                        "OK",
                        fragment.userId.lowercase(Locale.ROOT),
                        "",
                        exp,
                        fragment.regionAbbr,
                        UtilsNew.currentSourceIdp
                    )
                    // CURRENT_REGION is removed once registration succeeds. The region and
                    // registration calls read it from preferences.
                    fragment.sharedPreferenceData.remove(fragment.activity, "CURRENT_REGION")
                    fragment.sharedPreferenceData.putString(fragment.activity, "USER_TOKEN", response.userToken)
                    fragment.sharedPreferenceData.putString(fragment.activity, "DEVICE_TOKEN", response.deviceToken)
                    fragment.sharedPreferenceData.putString(fragment.activity, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD")
                    // Navigation runs on the main thread, and only after the tokens are written.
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
                fragment.requireActivity().finish()
                val appState = AppState.getOrCreateInstance()
                // The first card of the first organisation is used. An empty list throws, and the
                // handler's catch logs it.
                if (appState != null && appState.visible) {
                    AppState.getOrCreateInstance()?.visible = false
                    UtilsNew.setFragment(
                        OrganisationArgs(),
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
                    // CLEAR_TASK with NEW_TASK starts the dashboard as a fresh task, so Back does
                    // not return to login.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    fragment.startActivity(intent)
                }
            }
        }
    }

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
}
