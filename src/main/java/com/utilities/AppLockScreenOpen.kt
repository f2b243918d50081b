/*
 * Decides whether to open the passcode screen when an activity starts. It compares the top running
 * activity, found by getCurrentActivityName, with the expected name and checks the stored
 * "KEY_IS_LOCKED" value before calling Utils.callPassCodeActivity.
 */
package com.utilities

import app.prefs.EncryptedPrefs
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import timber.log.Timber

object AppLockScreenOpen {
    /**
     * context must be an Activity, or the cast throws. When the passcode screen opens, the method
     * returns false and sets REFRESH_AFTER_PIN; otherwise it returns isLocked unchanged.
     */
    @JvmStatic
    fun getOpenAppLockScreenInOnStart(
        context: Context,
        mActivityName: String?,
        sharedPreferenceData: EncryptedPrefs,
        isLocked: Boolean
    ): Boolean {
        val activity = context as Activity
        var isLockedOnResume = isLocked
        val activityName = getCurrentActivityName(activity)
        if (activityName.equals(
                mActivityName,
                true
            ) && sharedPreferenceData.getString2(activity, "KEY_IS_LOCKED").equals(
                "IS_LOCKED", true
            )
        ) {
            if (isLockedOnResume) {
                Utils.callPassCodeActivity(activity, true, sharedPreferenceData)
                isLockedOnResume = false
                Constants.REFRESH_AFTER_PIN = true
            }
        }
        return isLockedOnResume
    }


    @JvmStatic
    fun getCurrentActivityName(context: Context): String {
        return try {
            val activityManager: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskInfo = activityManager.getRunningTasks(1)
            taskInfo[0].topActivity!!.className
        } catch (exception: Exception) {
            Timber.d(exception)
            ""
        }
    }

}
