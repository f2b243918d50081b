/*
 * Logs an exception from the organisation-result request at error level.
 */
package app.ui

import timber.log.Timber

internal fun InvitationFragment.orgResultErrorCoroutine(e: Exception) {
    Timber.e(e, "Error in organisationResultPostApiForDeepLinking")
}
