package com.dorbedex.dorbedex

import android.app.Activity
import app.resources2.StringIds2
import app.pelberen.CardIssuePresenter
import com.telsanor.model.submodel.AccessControlCardInfo
import com.telsanor.model.submodel.Card
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.exception.MsalException
import com.utilities.JWTPayloadEnum
import com.utilities.Utils
import java.util.Locale
import jwt.JwtParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class DashboardNativeActivity {

    private fun refreshMicrosoftTokenAction(activity: Activity, email: String) {
        Timber.tag(logTag).d("Refreshing Microsoft token")
        SignInManager.refreshTokens(activity, email, object : AuthenticationCallback {
            override fun onSuccess(authenticationResult: IAuthenticationResult) {
                // Token and expiry handling plus the database writes run on the IO dispatcher, not
                // on the callback's own thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val tokens = authenticationResult.account.idToken
                    val expiryDate =
                        JwtParser.getClaim(tokens, JWTPayloadEnum.EXPIRATION.payload)
                            .toString()
                    Timber.tag(logTag).d("Microsoft token received")
                    // A null or empty ID token counts as a failed refresh, so the stored SSO row
                    // for this email is removed rather than overwritten.
                    if (tokens?.isNotEmpty() == true) {
                        // The email is lowercased with Locale.ROOT so stored rows match regardless
                        // of device locale.
                        databaseHelperDashBoardInfo.insertIntoSOSDetailTable(
                            "",
                            tokens,
                            "",
                            email.lowercase(Locale.ROOT),
                            "OK",
                            expiryDate,
                            preferences.getString2(activity, "DEFAULT_REGION"),
                            LoginProvider.MICROSOFT.providerName
                        )
                    } else {
                        Timber.tag(logTag).d("delete SSO token for email=$email")
                        databaseHelperDashBoardInfo.deleteSsoToken(email)
                    }

                    // The adapter refresh has to run on the main thread. It is skipped when the
                    // lateinit adapter has not been set yet, since touching it would throw.
                    withContext(Dispatchers.Main) {
                        if (this@DashboardNativeActivity::dashboardAdapter.isInitialized) {
                            dashboardAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }

            // A refresh error also drops the stored token, so the card reads as having no valid
            // SSO session.
            override fun onError(exception: MsalException) {
                databaseHelperDashBoardInfo.deleteSsoToken(email)
                Timber.tag(logTag)
                    .e(exception, "Microsoft token refresh failed, attempting interactive login")
            }

            override fun onCancel() {
                Timber.w("Microsoft token refresh canceled by user")
            }
        })
    }

    private fun openAccessControlCardAction(accessControlCardInfo: AccessControlCardInfo) {
        forwardAppLink(accessControlCardInfo.appLink, accessControlCardInfo.accessToken)
    }
    private suspend fun loadCardAction(card: Card) {
        try {
            val ssoEnabledEmail = card.ssoSettings?.ssoEnabledEmail?:""
            val sourceIdp = card.ssoSettings?.sourceIdp?:""
            val userToken = databaseHelperDashBoardInfo.getToken(card.instituteId,sourceIdp,ssoEnabledEmail)
            val appState = AppState.getInstance()
            // When the stored token is not among the known SSO tokens and the invalid-SSO template
            // sets cardActive, loading and reset both become the negation of cardActive. In every
            // other case both are cleared.
            if (!databaseHelperDashBoardInfo.allSSOTokens.contains(userToken) && card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardActive != null) {
                val t = card.ssoSettings?.ssoCardDesign?.invalidSSOTemplate?.cardActive
                // Example: cardActive false gives loading true and reset true, and cardActive true
                // gives false for both.
                appState?.setLoading(t?.not() ?: false)
                appState?.setReset(t?.not() ?: false)
            } else {
                appState?.setLoading(false)
                appState?.setReset(false)
            }
            // Card state flags and initializeCard touch UI objects, so they run on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                this@DashboardNativeActivity.isCardInitializing = true
                this@DashboardNativeActivity.isCardIssuing = true
                this@DashboardNativeActivity.isCardPending= true
                pendingData.initializeCard(
                    this@DashboardNativeActivity, preferences,
                    CardIssuePresenter(), "alumniid123",
                    Utils.getVersionCodeName(
                        this@DashboardNativeActivity,
                        false
                    ), resources.getString(StringIds2.cardIssueText), card,
                    preferences.getString2(this@DashboardNativeActivity, "USER_TOKEN"),
                    preferences.getString2(this@DashboardNativeActivity, "DEVICE_TOKEN"), popupShown,
                    this@DashboardNativeActivity, binding.coordinatorLayout,
                    this@DashboardNativeActivity
                )
            }
        } catch (e: Exception) {
            // On any failure the dashboard is refreshed and the loading and reset flags are
            // cleared, so the UI does not stay in a loading state.
            withContext(Dispatchers.Main) {
                onRefreshRequested()
                val appState = AppState.getInstance()
                appState?.setLoading(false)
                appState?.setReset(false)
            }
        }
    }

    private fun syncDeactivatedCardsAction(position: Int) {
        // Failures here are logged and swallowed so the caller never sees an exception.
        try {
            syncDeactivatedCards(position, cards2)
        } catch (e: Exception) {
            Timber.e(e, "syncDeactivatedCards failed")
        }
    }

    private fun deleteSsoTokenBySourceAction() {
        databaseHelperDashBoardInfo.deleteSsoTokenBySourceIdp(sourceIdp)

    }


}
