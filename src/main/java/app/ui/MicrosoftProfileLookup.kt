/*
 * Passes the email, the AppState title (or "" when the instance or title is null) and the
 * fragment's source IdP to handleMicrosoftLogin.
 */
package app.ui

import com.dorbedex.dorbedex.AppState

class MicrosoftProfileLookup(private val fragment: IssueCardFragment, private val email: String) {
    suspend operator fun invoke() {
        val title = AppState.getInstance()?.title ?: ""
        IssueCardFragment.handleMicrosoftLogin(fragment, email, title, IssueCardFragment.getSourceIdp(fragment))
    }
}
