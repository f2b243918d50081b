/*
 * Builds a progress dialog in the app's progress theme, shows it for an Activity context and
 * blocks dismissal by touching outside. A failure in any step inside the try is logged, and the
 * dialog configured so far is returned.
 */
package com.utilities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import app.resources2.ColorIds
import app.resources2.StringIds2
import res.ThemeIds
import app.resources2.ValueIds
import timber.log.Timber

/***
 * Used for progress dialog box
 *
 * @param context
 */
class ProgressDialogBox(context: Context?) :
    ProgressDialog(context, ThemeIds.progressDialogTheme) {
    companion object {
        /***
         * Used for show progress dialog
         *
         * @param context
         * @return
         */
        @JvmStatic
        fun showProgressDialog(context: Context?): ProgressDialogBox {
            val progressDialogBox = ProgressDialogBox(context)
            try {
                progressDialogBox.setTitle(context!!.resources.getString(StringIds2.progressTitle))


                if (progressDialogBox.window != null) {
                    val drawd = ColorDrawable(
                        context?.resources?.getColor(
                            ColorIds.progressBackground
                        )!!
                    )
                    progressDialogBox.window?.setBackgroundDrawable(drawd)
                }
                try {
                    // A non-Activity context makes this cast fail; the inner catch logs it so the
                    // content view and flags are still set, just without showing.
                    if (!(context as Activity).isFinishing) progressDialogBox.show()
                } catch (e: Exception) {
                    Timber.d(e)
                }
                progressDialogBox.setContentView(ValueIds.progressDialog)
                progressDialogBox.setCanceledOnTouchOutside(false)
                Utils.setWindowFlags(context as Activity?)
            } catch (e: Exception) {
                Timber.d(e)
            }
            // The instance is returned even if show() was skipped, so callers can hold and dismiss
            // it.
            return progressDialogBox
        }
    }
}
