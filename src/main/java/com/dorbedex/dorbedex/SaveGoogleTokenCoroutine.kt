/*
 * Persists a Google ID token and its expiry for the current email, with status "OK", the saved
 * default region and the Google provider name.
 */
package com.dorbedex.dorbedex

import com.login.LoginProvider

internal class SaveGoogleTokenCoroutine(
    private val activity: DashboardNativeActivity,
    private val idToken: String,
    private val exp: String,
) {
    suspend operator fun invoke() {
        val defaultRegion = activity.getPreferences().getString(activity, "DEFAULT_REGION")
        activity.getDatabaseHelper().insertIntoSOSDetailTable(
            "", idToken, "", getCurrentEmail(activity), "OK", exp, defaultRegion, LoginProvider.GOOGLE.getProviderName()
        )
    }
}
