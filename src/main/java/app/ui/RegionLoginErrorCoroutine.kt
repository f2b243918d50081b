/*
 * Logs an exception from a failed region-login API call at error level.
 */
package app.ui

import timber.log.Timber

internal fun InvitationFragment.regionLoginErrorCoroutine(e: Exception) {
    Timber.e(e, "API call failed during region login")
}
