/*
 * Stores a dashboard response. A present user is saved to the fragment and inserted with the
 * token; devices and cards are stored in every case.
 */
package app.login.region

import app.dashboard.DashboardData
import timber.log.Timber

internal class SaveUserInfoCoroutine(
    private val dashboard: DashboardData,
    private val fragment: RegionSwitchMenuFragment,
    private val token: String
) {
    
    suspend fun run() {
        try {
            dashboard.dashboardData.user?.let { info ->
                fragment.saveUserDetails(info)
                fragment.databaseHelperDashBoardInfo.insertUserInfo(info, null, token)
            }
            fragment.storeDevices(dashboard, token)
            fragment.storeCards(dashboard, token)
        } catch (e: Exception) {
            // An exception is only logged, and the steps after the failing one do not run.
            Timber.e(e, "Error processing dashboard response")
        }
    }
}
