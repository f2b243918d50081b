/*
 * Writes an extended Google token entry with status "EXTENDED", the lowercased raw email, the
 * expiry as text and the default region read through hostActivity, then logs the extension amount.
 */
package com.dorbedex.dorbedex

import android.app.Activity
import com.login.LoginProvider
import timber.log.Timber

internal class StoreExtendedTokenCoroutine(
    private val activity: DashboardNativeActivity,
    private val email: String,
    private val rawEmail: String,
    private val expiry: Long?,
    private val hostActivity: Activity,
    private val extendedBy: Long,
) {
    suspend operator fun invoke() {
        // expiry must be non-null when this runs, because the !! throws a NullPointerException
        // before anything is written.
        activity.getDatabaseHelper().insertIntoSOSDetailTable(
            "",
            email,
            "",
            rawEmail.lowercase(),
            "EXTENDED",
            expiry!!.toString(),
            activity.getPreferences().getString(hostActivity, "DEFAULT_REGION"),
            LoginProvider.GOOGLE.getProviderName()
        )
        Timber.tag(DashboardNativeActivity.tag).d("Token for $rawEmail extended to $extendedBy")
    }
}
