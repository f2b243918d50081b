package com.utilities

import android.app.Activity
import android.content.Context
import android.os.Handler
import app.prefs.EncryptedPrefs
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

/***
 * Used for rate the app popup
 *
 */
class RateTheApp {
    /***
     * Used for check app opened five time
     *
     * @param mContext
     * @param sharedPreferenceData
     * @return
     */
    fun isAppOpenedFiveTimes(
        mContext: Context?,
        sharedPreferenceData: EncryptedPrefs
    ): Boolean {
        val appCounter: Int =
            sharedPreferenceData.getInt2(mContext, "COUNTER")
        // The threshold is inclusive, so a counter of 5 or more is true, and a missing counter
        // reads as whatever getInt2 returns by default.
        return appCounter >= 5
    }

    /***
     * Used for reset counter
     *
     * @param mContext
     * @param sharedPreferenceData
     */
    fun resetCounter(
        mContext: Context?,
        sharedPreferenceData: EncryptedPrefs
    ) {
        // All rating-popup state is cleared together, so the next prompt cycle starts from
        // scratch.
        sharedPreferenceData.remove2(mContext, "COUNTER")
        sharedPreferenceData.remove2(mContext, "LAST_LAUNCH")
        sharedPreferenceData.remove2(mContext, "LAST_LAUNCH_RESPONDS")
        sharedPreferenceData.remove2(mContext, "IS_RATE_APP_POPUP_CANCELED")
        sharedPreferenceData.remove2(mContext, "VERSION_UPDATE_VALUE")
        sharedPreferenceData.remove2(mContext, "LAST_LAUNCH_DATE_TIMESTAMP")
        sharedPreferenceData.remove2(mContext, "LAST_POPUP_DISPLAY_TIMESTAMP")
    }

    /***
     * Used for check last open four month or more
     *
     * @param oldDate
     * @param newDate
     * @return
     */
    fun isLastOpenAppFourMonthCompleted(
        oldDate: String?,
        newDate: String?
    ): Boolean {
        // Check if either of the dates is null or empty
        if (oldDate.isNullOrEmpty() || newDate.isNullOrEmpty()) {
            Timber.d("One of the dates is null or empty. oldDate: $oldDate, newDate: $newDate")
            return false
        }

        // The format uses the default locale and time zone. Parsing is lenient, so malformed input
        // may throw ParseException or roll over into another date.
        val date1: Date?
        val date2: Date?
        val dates = SimpleDateFormat("yyyy-MM-dd")

        try {
            date1 = dates.parse(oldDate)
            date2 = dates.parse(newDate)

            // Check if either of the parsed dates is null
            if (date1 == null || date2 == null) {
                Timber.d("Parsed date is null. oldDate: $oldDate, newDate: $newDate")
                return false
            }

            val difference = date2.time - date1.time
            // convert truncates toward zero, so 2024-01-01 to 2024-04-30 gives 120 days and
            // passes. A later oldDate gives a negative count and returns false.
            val days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)

            println("Days: $days")

            // 120 days stands in for four months, whatever the lengths of the calendar months.
            if (days >= 120) {
                return true
            }

        } catch (e: ParseException) {
            Timber.d(e)
        }

        return false
    }

    /***
     * Used for check last open one week before
     *
     * @param oldDate
     * @param newDate
     * @return
     */
    fun isLastOpenAppOneWeekBefore(
        oldDate: String?,
        newDate: String?
    ): Boolean {
        // Check if either of the dates is null or empty
        if (oldDate.isNullOrEmpty() || newDate.isNullOrEmpty()) {
            Timber.d("One of the dates is null or empty. oldDate: $oldDate, newDate: $newDate")
            return false
        }

        val date1: Date?
        val date2: Date?
        val dates = SimpleDateFormat("yyyy-MM-dd")

        try {
            date1 = dates.parse(oldDate)
            date2 = dates.parse(newDate)

            // Check if either of the parsed dates is null
            if (date1 == null || date2 == null) {
                Timber.d("Parsed date is null. oldDate: $oldDate, newDate: $newDate")
                return false
            }

            val difference = date2.time - date1.time
            val days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)

            println("Days: $days")

            // Days are whole and truncated, so 2024-01-01 to 2024-01-08 gives 7 and returns true.
            if (days >= 7) {
                return true
            }

        } catch (e: ParseException) {
            Timber.d(e)
        }

        return false
    }

    /***
     * Used for show rate and review app popup
     *
     * @param activity
     * @param isCardUnderModerationInActiveOrExpired
     */
    fun showRateAndReviewAppPopup(
        activity: Activity?,
        isCardUnderModerationInActiveOrExpired: Boolean
    ) {
        if (!isCardUnderModerationInActiveOrExpired) {
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread.
            val handler = Handler()
            handler.postDelayed({
                // The check runs when the callback fires, 30 seconds later, because the activity
                // may have finished by then.
                if (activity != null && !activity.isFinishing()) {
                    val dialogBox = DialogBox()
                    dialogBox.openRatingDialog(activity)
                }
            }, 30000)
        }
    }
}
