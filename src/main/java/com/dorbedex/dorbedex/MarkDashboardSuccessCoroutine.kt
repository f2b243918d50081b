package com.dorbedex.dorbedex

/**
 * Despite the name, this runs synchronously on the calling thread.
 */
class MarkDashboardSuccessCoroutine(private val activity: EmailVerifyCodeActivity) {

    fun run() {
        // Both flags are written through the application context, so they do not depend on the
        // activity staying alive.
        activity.sharedPreferenceData.putBoolean2(
            activity.applicationContext, "IS_NOT_REGISTERED", true
        )

        // Store a flag in preferences to indicate dashboard loaded successfully
        activity.sharedPreferenceData.putString2(
            activity.applicationContext, "SUCCESS_DASHBOARD", "SUCCESS_DASHBOARD"
        )
    }
}
