/*
 * Sync result pairing the dashboard data, which may be null, with a region.
 */
package app.dashboard

import com.telsanor.model.DashboardDataResponse

data class SyncResponseEvent(val dashboardDataResponse: DashboardDataResponse?, val region:String)
