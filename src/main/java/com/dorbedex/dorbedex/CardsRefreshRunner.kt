/*
 * Runnable that defers a dashboard refresh through the activity's static refreshDashboard entry
 * point.
 */
package com.dorbedex.dorbedex

/** Refreshes the dashboard. */
class CardsRefreshRunner(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        DashboardNativeActivity.refreshDashboard(activity)
    }
}
