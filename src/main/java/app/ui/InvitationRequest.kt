package app.ui

import com.dorbedex.dorbedex.R
import com.utilities.Utils

/**
 * Issues an invitation-based card request.
 */
internal class InvitationRequest(
    private val fragment: IssueCardFragment,
    private val email: String,
    private val invitationId: String
) {
    /**
     * Sends source "invitation" with no issuer or ID token, for the link's card template and the
     * given id (the link's institute id). The user and device tokens come from prefs as stored.
     * The region is DEFAULT_REGION, not CURRENT_REGION as in the not-registered flow. Results
     * arrive on the bus.
     */
    suspend operator fun invoke() {
        // The presenter hands its values on by position: after the context and one unused value
        // come app version, app type, source (installation type), issuer (API token), card id,
        // card template, user token, device token, fields, view, step action, total steps,
        // institute id, an unused value and the region.
        fragment.getHelper().issueCardWithSteps(
            fragment.getAppContext(),
            "alumniid123",
            Utils.getVersionCodeName(fragment.getAppContext(), false),
            fragment.getAppContext().resources.getString(R.string.app_name),
            "invitation",
            null,
            null,
            fragment.cardTemplateId,
            fragment.getPrefs()
                .getString2(fragment.getAppContext(), "USER_TOKEN"),
            fragment.getPrefs()
                .getString2(fragment.getAppContext(), "DEVICE_TOKEN"),
            null,
            fragment,
            "initialize",
            0,
            invitationId,
            null,
            fragment.getPrefs()
                .getString2(fragment.context, "DEFAULT_REGION")
        )
    }
}
