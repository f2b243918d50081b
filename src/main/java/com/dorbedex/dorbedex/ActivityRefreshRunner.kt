/*
 * Runnable wrapper that lets the activity's dashboard-data posting be scheduled or posted.
 */
package com.dorbedex.dorbedex

/** Posts the dashboard data. */
class ActivityRefreshRunner(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        activity.postDashboardData()
    }
}
