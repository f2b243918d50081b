/*
 * Continues the card flow after a successful Microsoft sign-in. It records the account and
 * provider, takes the ID token and lowercased username onto the shared fragment, and compares that
 * e-mail with the AppState title. A mismatch goes to applyAuthenticatedEmail on the main thread.
 * Otherwise the token is saved with its exp claim and registerAuthenticatedUser decides the next
 * step on the main thread. Any exception resets the source IdP to NONE and runs handleAuthFailure.
 */
package app.ui

import com.dorbedex.dorbedex.AppState
import com.login.LoginProvider
import com.login.SignInManager
import com.microsoft.identity.client.IAuthenticationResult
import com.utilities.UtilsNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import jwt.JwtParser

/**
 * Handles a Microsoft sign-in result: stores the ID token, records it in the SOS table
 * and continues registration on the main thread.
 */
internal class MicrosoftSignInFlow(
    private val result: IAuthenticationResult,
    private val fragment: IssueCardFragment
) {
    suspend operator fun invoke() {
        try {
            Timber.tag(IssueCardFragment.TAG).d("Microsoft Auth: Success")
            SignInManager.setCurrentAccount(result.account)
            // A null provider name returns without error, so the catch block's reset does not run.
            fragment.sourceIdp = LoginProvider.MICROSOFT.providerName ?: return
            UtilsNew.setCurrentSourceIdp(fragment.sourceIdp)

            // This value is only logged.
            val sEmail = AppState.singletonAccess.getOrCreateInstance()?.title ?: ""
            Timber.tag(IssueCardFragment.TAG).d("Microsoft Auth: Email: $sEmail")

            // Lowercasing here means the comparison below only matches an AppState title that is
            // itself lowercase.
            val selectedEmail = result.account.username.lowercase()
            Timber.tag(IssueCardFragment.TAG).d("Microsoft Auth: Selected Email: $selectedEmail")

            fragment.idToken = result.account.idToken.toString()

            val authEmail = AppState.singletonAccess.getOrCreateInstance()?.title
            val hasDifferentEmail = !authEmail.isNullOrEmpty() &&
                    AppState.singletonAccess.getOrCreateInstance()?.title != selectedEmail

            // On mismatch no token is stored; the UI handler runs on Main before the early return.
            if (hasDifferentEmail) {
                withContext(Dispatchers.Main) {
                    applyAuthenticatedEmail(
                        fragment,
                        selectedEmail
                    )
                }
                return
            }

            // An empty token skips the SOS insert, but the registration decision below still runs.
            if (fragment.idToken.isNotEmpty()) {
                Timber.tag(IssueCardFragment.TAG).d("Microsoft Auth: ID Token received")
                val sosDate = JwtParser.parseClaim(fragment.idToken, "exp")
                fragment.getDatabaseHelper().insertIntoSOSDetailTable(
                    "",
                    fragment.idToken,
                    "",
                    selectedEmail.lowercase(),
                    "OK",
                    sosDate,
                    fragment.deeplinkRegion,
                    fragment.sourceIdp
                )
            }

            // Prefers the AppState title when non-empty, so the new-email check follows the
            // signed-in address.
            val effectiveEmail = AppState.singletonAccess.getOrCreateInstance()?.title
                ?.takeIf { it.isNotEmpty() } ?: selectedEmail.lowercase()

            val isNewEmail = UtilsNew.isNewAuthenticatedEmail(
                effectiveEmail,
                fragment.requireContext(),
                fragment.getPrefs()
            )
            val isSuccessDashboardEmpty = fragment.isSuccessDashboardEmpty

            // Passes the selected e-mail, not effectiveEmail, together with both flags into the
            // shared registration logic.
            withContext(Dispatchers.Main) {
                registerAuthenticatedUser(
                    isNewEmail,
                    isSuccessDashboardEmpty,
                    fragment,
                    selectedEmail,
                    fragment.idToken
                )
            }
        } catch (e: Exception) {
            // Exceptions from the DB insert, the JWT parse or either handler all end up here.
            Timber.tag(IssueCardFragment.TAG)
                .e(e, "Error during Microsoft authentication flow")
            UtilsNew.setCurrentSourceIdp(LoginProvider.NONE.providerName)

            withContext(Dispatchers.Main) {
                handleAuthFailure(fragment)
            }
        }
    }
}
