/*
 * Shows an update prompt at most once per date reported by DateFormats, and only when the update
 * is not forced. checkPopupOneTimeInOneDay compares the stored LAST_LAUNCH_DATE with the current
 * date and, when they differ, shows the dialog and then stores the current date. The dialog
 * appears only for a message that is non-empty and not the text "null"; pressing OK opens mUrl
 * through Utils.callBrowserOrAppByLink.
 */
package com.utilities

import android.app.Activity
import android.content.Context
import android.R
import app.prefs.EncryptedPrefs
import app.resources2.StringIds2
import com.zenmedex.model.Organization

class ForceUpdate {

     var mUrl="market://details?id=com.example.app"

    fun checkPopupOneTimeInOneDay(mContext: Context, sharedPreferenceData: EncryptedPrefs, isForceUpdate:Boolean, mAppNotificationMessage:String?) {
        // When isForceUpdate is true, nothing is shown and the stored date is left unchanged.
        if (!isForceUpdate) {
            val lastLaunchDate = sharedPreferenceData.getString2(mContext, "LAST_LAUNCH_DATE")
            val currentDate = DateFormats().getCurrentDate()
            val isDateSame = DateFormats().isDatesCompared(lastLaunchDate, currentDate)
            if (!isDateSame) {
                setForceUpdatePopup(mContext, mAppNotificationMessage)
                // The date is stored even when the message is blank and no dialog appears, so that
                // day's prompt is used up.
                sharedPreferenceData.putString2(mContext, "LAST_LAUNCH_DATE", DateFormats().getCurrentDate())
            }
        }
    }

    private fun setForceUpdatePopup(mContext: Context?, mAppNotificationMessage: String?) {
        // The context must be an Activity, or this cast throws ClassCastException.
        val activity = mContext as Activity
        if (mAppNotificationMessage != null && mAppNotificationMessage.isNotEmpty() && mAppNotificationMessage != "null"
        ) {
            DialogBox(mContext,mContext.resources.getString(StringIds2.updateDialogTitle), mAppNotificationMessage, mContext.resources.getString(R.string.ok), mContext.resources.getString(StringIds2.updateDialogCancel),object :IDialogBoxListener{
                override fun onDialogOkPressed() {
                    Utils.callBrowserOrAppByLink(activity, mUrl)
                }

                override fun getListSelectData(position: Int, selectData: String, selectDataUrl: String, organization: Organization) {

                }

                override fun getInputData(input: CharSequence) {

                }

                override fun onDialogCancelPressed() {

                }

            })
        }
    }
}
