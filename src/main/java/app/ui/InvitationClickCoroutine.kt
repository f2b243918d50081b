/*
 * Handles a click on a card invitation. An invitation whose status is "new" is handed back to the
 * fragment as a link click plus a "view" action. Any other status opens the link in a browser or
 * app, but only when internet is available; otherwise a snackbar shows the no-internet message.
 */
package app.ui

import androidx.fragment.app.FragmentActivity

import app.resources2.StringIds2

import com.lanleria.model.submodel.CardInvitation
import com.dorbedex.dorbedex.AppState
import com.utilities.ErrorCodeJson
import com.utilities.Utils
import com.utilities.UtilsNew

import timber.log.Timber

internal fun invitationClickCoroutine(
    invitation: CardInvitation,
    fragment: InvitationFragment,
    position: Int,
    activity: FragmentActivity
) {
    // The match ignores case, so "NEW" or "New" take this branch too, and this branch needs no
    // connectivity.
    if (invitation.status.equals("new", ignoreCase = true)) {
        fragment.onInvitationLinkClick(invitation.invitationLink, position)
        fragment.onInvitationActionRequested(invitation.invitationId, "view")
        return
    }

    if (!UtilsNew.isInternetAvailable(activity)) {
        Utils.showSnackBar(
            fragment.getBinding.coordinatorLayout,
            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                activity,
                "ENO01",
                activity.getString(StringIds2.no_internet_connection)
            ),
            true
        )
        return
    }

    Timber.d("Invitation link: " + invitation.invitationLink)
    // Runs only when AppState.getInstance() returns an instance. It happens before the link is
    // handed off.
    AppState.getInstance()?.setDismissed(true)
    Utils.callBrowserOrAppByLink(activity, invitation.invitationLink)
}
