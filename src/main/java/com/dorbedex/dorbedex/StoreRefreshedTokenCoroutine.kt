/*
 * Writes a refreshed Google token entry with status "OK", the lowercased raw email, the given exp
 * string and the default region read through hostActivity, then logs the stored expiry.
 */
package com.dorbedex.dorbedex

import android.app.Activity
import com.login.LoginProvider
import timber.log.Timber

internal class StoreRefreshedTokenCoroutine(
    private val activity: DashboardNativeActivity,
    private val email: String,
    private val rawEmail: String,
    private val exp: String,
    private val hostActivity: Activity,
) {
    suspend operator fun invoke() {
        // The preferences lookup uses hostActivity as its context, not the dashboard activity.
        activity.getDatabaseHelper().insertIntoSOSDetailTable(
            "",
            email,
            "",
            rawEmail.lowercase(),
            "OK",
            exp,
            activity.getPreferences().getString(hostActivity, "DEFAULT_REGION"),
            LoginProvider.GOOGLE.getProviderName()
        )
        Timber.tag(DashboardNativeActivity.tag).d("Stored refreshed token for $rawEmail with exp: $exp")
    }
}
