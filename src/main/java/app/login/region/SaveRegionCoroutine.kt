/*
 * Hands a dashboard response and its token to the fragment; nothing here catches exceptions.
 */
package app.login.region

import app.dashboard.DashboardData

internal class SaveRegionCoroutine(
    private val fragment: RegionSwitchMenuFragment,
    private val dashboard: DashboardData,
    private val token: String
) {
    
    suspend fun run() {
        fragment.processDashboardResponse(dashboard, token)
    }
}
