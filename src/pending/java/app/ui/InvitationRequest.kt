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
     * Sends source "invitation" with no issuer, IdP or ID token. The user and device tokens come
     * from prefs as stored. The region is DEFAULT_REGION, not CURRENT_REGION as in the
     * not-registered flow. Results arrive through the fragment callback.
     */
    suspend operator fun invoke() {
        fragment.getHelper().issueCardWithSteps(
            context = fragment.getAppContext(),
            session_id = "alumniid123",
            package_name = Utils.getVersionCodeName(fragment.getAppContext(), false),
            app_name = fragment.getAppContext().resources.getString(R.string.app_name),
            source = "invitation",
            issuer_id = null,
            idp = null,
            userName = email,
            user_auth_token = fragment.getPrefs()
                .getString2(fragment.getAppContext(), "USER_TOKEN"),
            device_Auth_Token = fragment.getPrefs()
                .getString2(fragment.getAppContext(), "DEVICE_TOKEN"),
            id_token = null,
            callback = fragment,
            from_screen = "initialize",
            isInvitationSource = 0,
            invitationID = invitationId,
            referralCode = null,
            currentRegion = fragment.getPrefs()
                .getString2(fragment.context, "DEFAULT_REGION")
        )
    }
}
