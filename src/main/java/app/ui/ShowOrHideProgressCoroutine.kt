/*
 * While loading more, it clears that state and shows the inline progress view. Otherwise it shows
 * the progress dialog if one exists.
 */
package app.ui

import android.view.View

internal suspend fun OrganizationResultFragment.ShowOrHideProgressCoroutine() {
    if (isLoadingMoreState()) {
        setLoadingMore(false)
        progressView!!.visibility = View.VISIBLE
    } else {
        if (progressDialog3 != null) {
            // Does not show the dialog a second time when it is already added.
            if (!progressDialog3!!.isAdded) {
                progressDialog3!!.show(
                    getChildFragmentManager(),
                    "ProgressDialogFragment"
                )
            }
        }
    }
}
