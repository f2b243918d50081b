/*
 * Continues the card flow after Google sign-in. A null pair means no sign-in, and the user goes
 * back to the dashboard; otherwise the first value is the ID token and the second the chosen
 * e-mail. The token and provider are written onto the shared fragment before later steps read them
 * back. An e-mail that differs from the one in AppState stops the flow at the mismatch screen.
 * Otherwise the token is recorded and the user is either auto-registered or has the profile
 * updated.
 */
package app.ui

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.AppState
import com.login.LoginProvider
import com.utilities.ActionEnum
import com.utilities.Constants
import com.utilities.UtilsNew
import timber.log.Timber
import jwt.JwtParser

/** Handles a Google sign-in result (ID token and e-mail); returns to the dashboard when the result is null. */
internal class GoogleSignInResult(
    private val result: Pair<String, String>?,
    private val fragment: IssueCardFragment,
) {
    suspend operator fun invoke() {
        // Nothing has been changed yet when this returns, so cancelling leaves the action and
        // source IdP as they were.
        if (result == null) {
            Timber.tag(IssueCardFragment.TAG).d("User cancelled Google Sign-In")
            UtilsNew.callDashboard(fragment.getPrefs(), fragment.getAppContext())
            return
        }

        Constants.actionEnum = ActionEnum.SSO_REGION_CHANGE
        // If the provider name is null, the flow ends here with actionEnum already set to
        // SSO_REGION_CHANGE.
        fragment.sourceIdp = LoginProvider.GOOGLE.providerName ?: return
        UtilsNew.setCurrentSourceIdp(fragment.sourceIdp)

        // The token is kept on the fragment because the exp parse and the profile update below
        // read fragment.idToken rather than this local.
        val token = result.first.also { fragment.idToken = it }
        val selectedEmail = result.second
        Timber.tag(IssueCardFragment.TAG).d("GoogleSignIn: Token received")

        val authEmail = AppState.singletonAccess.getOrCreateInstance()?.title
        val hasDifferentEmail = !authEmail.isNullOrEmpty() &&
                AppState.singletonAccess.getOrCreateInstance()?.title != selectedEmail

        if (hasDifferentEmail) {
            Timber.tag(IssueCardFragment.TAG).d("Email mismatch: expected ${AppState.singletonAccess.getOrCreateInstance()?.title}, got $selectedEmail")
            val expectedEmail = AppState.singletonAccess.getOrCreateInstance()?.title ?: ""
            // Returning right after this keeps a token for the wrong account out of the SOS table.
            fragment.showEmailMismatch(
                selectedEmail,
                expectedEmail,
                fragment.sourceIdp
            )
            return
        }

        // An empty token skips the insert but not the registration steps below. The stored expiry
        // is the JWT's exp claim, and the e-mail is lowercased only here.
        if (token.isNotEmpty()) {
            val sosDate = JwtParser.parseClaim(fragment.idToken, "exp")
            fragment.getDatabaseHelper().insertIntoSOSDetailTable(
                "",
                token,
                "",
                selectedEmail.lowercase(),
                "OK",
                sosDate,
                fragment.deeplinkRegion,
                fragment.sourceIdp
            )
        }

        Timber.tag(IssueCardFragment.TAG).d("GoogleSignIn: ID Token stored")

        // This read-back only feeds the log line. It looks up the selected e-mail as received, not
        // lowercased.
        val tokenFromDb = fragment.getDatabaseHelper().getToken("", fragment.sourceIdp, selectedEmail)
        Timber.tag(IssueCardFragment.TAG)
            .d("Token From DB after Insert " + if (tokenFromDb.isNullOrEmpty()) "missing" else "present")
        Timber.tag(IssueCardFragment.TAG).d("GoogleSignIn: Selected Email: $selectedEmail")

        val sAuthEmail = AppState.singletonAccess.getOrCreateInstance()?.title ?: ""
        Timber.tag(IssueCardFragment.TAG).d("GoogleSignIn: Auth Email: $sAuthEmail")

        // Uses the AppState title when it is non-empty, falling back to the selected e-mail, so a
        // signed-in user's own address decides whether the e-mail is new.
        val effectiveEmail = AppState.singletonAccess.getOrCreateInstance()?.title
            ?.takeIf { it.isNotEmpty() } ?: selectedEmail
        val isNewEmail = UtilsNew.isNewAuthenticatedEmail(
            effectiveEmail,
            fragment.requireContext(),
            fragment.getPrefs()
        )
        val isSuccessDashboardEmpty = fragment.isSuccessDashboardEmpty

        Timber.tag(IssueCardFragment.TAG).d("isEmailNew: $isNewEmail")

        // Branches are tried in order. Only a new e-mail whose deeplink region is already in the
        // dashboard DB gets a profile update; every other combination, including an existing
        // e-mail with a non-empty dashboard, ends in auto-register.
        when {
            isNewEmail && isSuccessDashboardEmpty -> {
                Timber.tag(IssueCardFragment.TAG).d("Auto-registering new email (no dashboard)")
                val registerEmail = AppState.singletonAccess.getOrCreateInstance()?.title
                    ?.takeIf { it.isNotEmpty() } ?: selectedEmail
                fragment.callAutoRegister(fragment.sourceIdp, registerEmail, token)
            }

            isNewEmail -> {
                val deeplinkRegion = fragment.deeplinkRegion
                val dashboardInfoDBHelper: DatabaseHelperDashBoardInfo = fragment.getDatabaseHelper()

                // The region tested is the fragment's deeplinkRegion, the same value stored with
                // the token above.
                when (UtilsNew.isRegionPresentInDB(deeplinkRegion, dashboardInfoDBHelper)) {
                    true -> {
                        Timber.tag(IssueCardFragment.TAG).d("Updating user profile")
                        // The profile update is sent with the token saved on the fragment at the
                        // start of this flow.
                        UtilsNew.userProfileUpdatePost(
                            fragment.requireContext(),
                            fragment.getPrefs(),
                            fragment.idToken,
                            fragment
                        )
                    }

                    false -> {
                        Timber.tag(IssueCardFragment.TAG).d("Default case - auto-register")
                        val registerEmail = AppState.singletonAccess.getOrCreateInstance()?.title
                            ?.takeIf { it.isNotEmpty() } ?: selectedEmail
                        fragment.callAutoRegister(fragment.sourceIdp, registerEmail, token)
                    }
                }
            }

            isSuccessDashboardEmpty -> {
                Timber.tag(IssueCardFragment.TAG).d("Existing email but no dashboard success - auto-register")
                val registerEmail = AppState.singletonAccess.getOrCreateInstance()?.title
                    ?.takeIf { it.isNotEmpty() } ?: selectedEmail
                fragment.callAutoRegister(fragment.sourceIdp, registerEmail, token)
            }

            else -> {
                Timber.tag(IssueCardFragment.TAG).d("Default case - auto-register")
                val registerEmail = AppState.singletonAccess.getOrCreateInstance()?.title
                    ?.takeIf { it.isNotEmpty() } ?: selectedEmail
                fragment.callAutoRegister(fragment.sourceIdp, registerEmail, token)
            }
        }
    }
}
