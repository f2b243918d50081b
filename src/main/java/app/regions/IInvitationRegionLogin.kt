package app.regions

import app.adapters.CardInvitationAdapter

/**
 * Opens an invitation whose region is already signed in, or starts the sign-in for its region.
 */
interface IInvitationRegionLogin {
    /**
     * The adapter's tap handler always passes false for isDeleteInvitation.
     */
    fun onOrganisationCheck(
        position: Int, mInvitationId: String, organisationId: String, isDeleteInvitation: Boolean,
        viewHolder: CardInvitationAdapter.CardInvitationViewHolder
    )

    fun onInvitationRegionClick(position: Int, invitationId: String, organisationId: String, isDeleteInvitation: Boolean)
}
