/*
 * Logs an exception from invitation-click handling at error level, under the fragment's tag.
 */
package app.ui

import timber.log.Timber

internal fun InvitationFragment.invitationClickErrorCoroutine(e: Exception) {
    Timber.tag(InvitationFragment.TAG).e(e, "Error handling invitation click")
}
