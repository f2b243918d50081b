/*
 * Stores a token for the current email with status "OK", an empty expiry and the default region,
 * under the Google provider name. The sign-in flow launches it for newly authenticated emails.
 */
package com.dorbedex.dorbedex

import com.login.LoginProvider

internal class UserProfileUpdateCoroutine(
    private val activity: DashboardNativeActivity,
    private val token: String,
) {
    suspend operator fun invoke() {
        val defaultRegion = activity.getPreferences().getString(activity, "DEFAULT_REGION")
        activity.getDatabaseHelper().insertIntoSOSDetailTable(
            "",
            token,
            "",
            getCurrentEmail(activity),
            "OK",
            "",
            defaultRegion,
            LoginProvider.GOOGLE.getProviderName()
        )
    }
}
