/*
 * Runnable that defers a dashboard reload through the activity's static reloadDashboard entry
 * point.
 */
package com.dorbedex.dorbedex

/** Reloads the dashboard. */
class SessionRefreshRunner(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        DashboardNativeActivity.reloadDashboard(activity)
    }
}
