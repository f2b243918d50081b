/*
 * Returns the user to the dashboard by handing the fragment's prefs and app context to
 * UtilsNew.callDashboard.
 */
package app.ui

import com.utilities.UtilsNew

/**
 * Navigates back to the dashboard.
 */
internal class DashboardRedirect(
    private val fragment: IssueCardFragment
) {
    suspend operator fun invoke() {
        val prefs = fragment.getPrefs()
        val context = fragment.getAppContext()
        UtilsNew.callDashboard(prefs, context)
    }
}
