/*
 * Dismisses the fragment's progress dialog, but only when it exists and is added.
 */
package app.ui

internal suspend fun OrganizationResultFragment.DismissProgressCoroutine() {
    if (progressDialog3 != null && progressDialog3!!.isAdded) {
        progressDialog3!!.dismiss()
    }
}
