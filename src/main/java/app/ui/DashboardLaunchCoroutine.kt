package app.ui

import com.utilities.UtilsNew

/**
 * Requests moderation when the profile can be updated and is not read-only,
 * otherwise opens the dashboard.
 */
internal suspend fun CardCreateFragment.dashboardLaunchCoroutine() {
    // The early return keeps moderation from being requested when the profile cannot be updated or
    // is read-only.
    if (!canUpdateProfile() || isReadOnly()) {
        UtilsNew.launchDashboard(requireActivity())
        return
    }
    setupCameraPrompt()
}
