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
     * given invitation id. The user and device tokens come from prefs as stored. The region is
     * DEFAULT_REGION, not CURRENT_REGION as in the not-registered flow. Results arrive on the bus.
     */
    suspend operator fun invoke() {
        // The presenter takes its values in this order: context, app version, app type, source
        // (installation type), issuer (API token), card template, user token, device token, card
        // id, invitation id, fields, view, step action, total steps, region, ID token, referral.
        fragment.getHelper().issueCardWithSteps(
            fragment.getAppContext(),
            Utils.getVersionCodeName(fragment.getAppContext(), false),
            fragment.getAppContext().resources.getString(R.string.app_name),
            "invitation",
            null,
            fragment.cardTemplateId,
            fragment.getPrefs()
                .getString2(fragment.getAppContext(), "USER_TOKEN"),
            fragment.getPrefs()
                .getString2(fragment.getAppContext(), "DEVICE_TOKEN"),
            null,
            invitationId,
            null,
            fragment,
            "initialize",
            0,
            fragment.getPrefs()
                .getString2(fragment.context, "DEFAULT_REGION"),
            null,
            null
        )
    }
}
