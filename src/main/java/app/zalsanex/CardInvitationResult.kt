/*
 * Wraps a card-invitations response and exposes it read-only through response.
 */
package app.zalsanex

import com.lanleria.model.CardInvitationDataResponse

class CardInvitationResult(private var cardInvitationDataResponse: CardInvitationDataResponse) {
    val response: CardInvitationDataResponse
        get() = cardInvitationDataResponse
}
