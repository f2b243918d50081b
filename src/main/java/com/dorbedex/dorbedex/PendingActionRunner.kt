package com.dorbedex.dorbedex

import app.dashboard.DashboardData

/** Hands the dashboard data and its region to the activity's card result handling. */
class PendingActionRunner(
    private val activity : DashboardNativeActivity,
    private val dashboardData : DashboardData,
    private val region : String
) : Runnable {

    override fun run() {
        // Forwards the values captured at construction unchanged each time it runs.
        DashboardNativeActivity.handleCardResult(activity, dashboardData, region)
    }
}
