/*
 * Removes the stored SSO token row for one email through the activity's database helper, then logs
 * the deletion at debug level.
 */
package com.dorbedex.dorbedex

import timber.log.Timber

internal class DeleteRevokedTokenCoroutine(
    private val activity: DashboardNativeActivity,
    private val email: String,
) {
    suspend operator fun invoke() {
        activity.getDatabaseHelper().deleteSsoToken(email)
        Timber.tag(DashboardNativeActivity.tag).d("Deleted revoked token from DB for $email due to auth failure")
    }
}
