/*
 * Calls the dashboard with the fragment's prefs and app context, without resetting any sign-in
 * state.
 */
package app.ui

import com.utilities.UtilsNew

/**
 * Redirects to dashboard after Microsoft auth
 */
class MicrosoftDashboardRedirect(private val fragment: IssueCardFragment) {
    suspend operator fun invoke() {
        // There is no try/catch, so a null app context throws UninitializedPropertyAccessException
        // out to the caller.
        UtilsNew.callDashboard(IssueCardFragment.getPrefs(fragment), 
            IssueCardFragment.getAppContext(fragment) 
                ?: throw UninitializedPropertyAccessException("lateinit property mContext has not been initialized"))
    }
}
