package com.utilities

import androidx.fragment.app.FragmentActivity
import app.prefs.EncryptedPrefs
import app.ui.IssueCardFragment
import com.dorbedex.dorbedex.WelcomeAddIdCard
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Waits 1500 ms first when needsToDelay is set, then opens the dashboard if a success-screen value
 * is stored, otherwise the welcome add-ID-card screen.
 */
suspend  fun callDashboard(
    needsToDelay: Boolean,
    activity: FragmentActivity,
    sharedPreferenceData: EncryptedPrefs
) {
    if (needsToDelay) {
        delay(1500)
    }

    // The delay can outlive the activity, so navigation is skipped once it is finishing or
    // destroyed.
    if (!activity.isFinishing && !activity.isDestroyed) {
        val sSuccessScreen = sharedPreferenceData.getString2(activity, "SUCCESS_DASHBOARD")
        // Resets the card action before either navigation path.
        Constants.cardActionEnum = AddCardEnum.NONE

        if (sSuccessScreen.isNotEmpty()) {
            Timber.tag("UtilsNew").d("Call Dashboard")
            Timber.tag("UtilsNew").d(activity.toString())
            UtilsNew.launchDashboard(activity)
        } else {

            Timber.tag(IssueCardFragment.TAG).d("Call WelcomeAddIdCard")
            Utils.openWelcomeIdCardActivity(activity, WelcomeAddIdCard::class.java)
        }
    } else {
        Timber.tag("UtilsNew").d("Activity is finishing or destroyed. Aborting navigation.")
    }
}
