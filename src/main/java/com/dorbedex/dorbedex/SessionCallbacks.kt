package com.dorbedex.dorbedex

import app.regions.LoginCallback

/** LoginCallback that clears the ticked state on failure and resets the dashboard on logout. */
class SessionCallbacks(private val activity : DashboardNativeActivity) : LoginCallback {

    override fun onLoginFailed() {
        // Throws if AppState has no instance when login fails.
        AppState.getInstance()!!.setTicked(false)
    }

    override fun onLogout() {
        DashboardNativeActivity.resetDashboardState(activity)
    }
}
