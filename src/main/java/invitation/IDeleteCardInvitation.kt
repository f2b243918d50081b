package invitation

/** Asked to run an action ("view", "archive") on a card invitation. */
interface IDeleteCardInvitation {
    /**
     * Receives the invitation id and the action to run on it.
     */
    fun onInvitationActionRequested(mInvitationId: String, mAction: String)
}
