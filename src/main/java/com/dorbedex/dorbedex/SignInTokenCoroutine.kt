/*
 * Handles a Microsoft sign-in result for the card currently selected on the dashboard. It records
 * Microsoft as the current source IdP and sets the current account, then reads that account's ID
 * token and trimmed, lowercased username. It then checks that the signed-in email matches the
 * selected card's SSO email. On a mismatch it hands off to runAttempt on the UI thread and stops.
 * On a match it stores the token, saves the card id, clears the selection and routes on the UI
 * thread by whether the email is newly authenticated. Any exception inside invoke is logged and
 * swallowed.
 */
package com.dorbedex.dorbedex

import androidx.lifecycle.lifecycleScope
import com.telsanor.model.submodel.Card
import com.login.SignInManager
import com.login.LoginProvider
import com.microsoft.identity.client.IAuthenticationResult
import com.utilities.UtilsNew
import java.util.Locale
import jwt.JwtParser
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SignInTokenCoroutine(
    private val result: IAuthenticationResult,
    private val activity: DashboardNativeActivity,
) {
    suspend operator fun invoke() {
        try {
            UtilsNew.setCurrentSourceIdp(LoginProvider.MICROSOFT.getProviderName())
            SignInManager.setCurrentAccount(result.getAccount())
            val iAccount = SignInManager.getCurrentAccount()
            // Without an account or an ID token there is nothing to store, so the flow ends
            // silently.
            if (iAccount == null) return
            val accsTokn = iAccount.getIdToken() ?: return
            val userEmails = result.getAccount().getUsername().trim().lowercase(Locale.ROOT)
            forwardEmailAction(activity, userEmails)
            // getOrNull gives null for a negative index, such as the -1 set below, or for any
            // out-of-range index, so the flow returns instead of throwing.
            val card: Card? = activity.getCards().getOrNull(activity.getSelectedIndex())
            if (card == null) return
            val ssoSettings = card.ssoSettings
            val ssoEnabledEmail = ssoSettings?.ssoEnabledEmail
            val cardEmail = ssoEnabledEmail?.let { it.trim().lowercase(Locale.ROOT) }
            // The "exp" claim read from the ID token is stored as the token's expiry.
            val exp = JwtParser.getClaim(accsTokn, "exp")
            // The signed-in account does not match the card's SSO email
            if (!getCurrentEmail(activity).equals(cardEmail, ignoreCase = true)) {
                activity.runOnUiThread {
                    runAttempt(
                        activity,
                        getCurrentEmail(activity),
                        cardEmail,
                        LoginProvider.MICROSOFT.getProviderName()
                    )
                }
                return
            }
            val defaultRegion = activity.getPreferences().getString(activity, "DEFAULT_REGION")
            // Token Creation
            activity.getDatabaseHelper().insertIntoSOSDetailTable(
                "",
                accsTokn,
                "",
                getCurrentEmail(activity),
                "OK",
                exp,
                defaultRegion,
                LoginProvider.MICROSOFT.getProviderName()
            )
            // The lookup uses the card's institute id and the untrimmed SSO settings, with empty
            // strings for missing values, and its result feeds only the log line below.
            val token = activity.getDatabaseHelper().getToken(
                card.instituteId,
                ssoSettings?.sourceIdp ?: "",
                ssoSettings?.ssoEnabledEmail ?: ""
            )
            Timber.tag(DashboardNativeActivity.tag).d("Token found: ${!token.isNullOrEmpty()}")
            activity.getPreferences().putString(activity, "CARD_ID_FOR_ACTIVATE_CARD", card.cardId)
            // Once the selection is reset to -1, a later call finds no card and returns at the
            // null check.
            activity.setSelectedIndex(-1)
            val isNewEmail = UtilsNew.isNewAuthenticatedEmail(getCurrentEmail(activity), activity, activity.getPreferences())
            activity.runOnUiThread { routeAfterTokenCheck(isNewEmail, activity, accsTokn) }
        } catch (exception: Exception) {
            Timber.tag(DashboardNativeActivity.tag).e(exception)
        }
    }

    /**
     * For a new email, marks the SSO token as stored and launches UserProfileUpdateCoroutine in
     * the activity's lifecycle scope. Otherwise it passes the current source IdP, email and token
     * to forwardEmailAction.
     */
    private fun routeAfterTokenCheck(isNewEmail: Boolean, activity: DashboardNativeActivity, accsTokn: String) {
        if (isNewEmail) {
            val dashboardInstance = activity
            dashboardInstance.setSsoTokenStored(true)
            dashboardInstance.lifecycleScope.launch {
                UserProfileUpdateCoroutine(activity, accsTokn).invoke()
            }
        } else {
            var sourceIdp = UtilsNew.getCurrentSourceIdp()
            forwardEmailAction(activity, sourceIdp.toString(), getCurrentEmail(activity), accsTokn)
        }
    }
}
