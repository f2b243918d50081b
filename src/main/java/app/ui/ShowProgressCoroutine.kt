/*
 * While loading more, shows the inline progress view. Otherwise it only creates the progress
 * dialog when none exists and does not show it.
 */
package app.ui

import android.view.View
import com.utilities.ProgressDialogFragment

internal suspend fun OrganizationResultFragment.ShowProgressCoroutine() {
    if (isLoadingMoreState()) {
        progressView!!.visibility = View.VISIBLE
    } else {
        if (progressDialog3 == null) {
            progressDialog3 = ProgressDialogFragment()
        }
    }
}
