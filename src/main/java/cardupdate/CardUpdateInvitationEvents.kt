package cardupdate

import com.jalbevel.model.UpdateCardInvitationDataResponse

/** Posted on the bus when an invitation update returns a body. */
class CardUpdateInvitationResponseEvent(val response: UpdateCardInvitationDataResponse)

/** Posted on the bus when an invitation update fails: the status, the message and the error code. */
class CardUpdateInvitationErrorEvent(val status: String?, val message: String?, val code: String?)
