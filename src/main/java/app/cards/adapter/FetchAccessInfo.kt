/*
 * Reports whether the holder's database helper has access-control info for the card, and logs the
 * app link it finds.
 */
package app.cards.adapter

import com.telsanor.model.submodel.Card
import timber.log.Timber

internal fun CardDashboardAdapter.fetchAccessInfo(
    holder: CardDashboardAdapter.CardViewHolder,
    card: Card
): Boolean {
    return try {
        val cardInfo = holder.dbHelper.getAccessControlCardInfo(card.cardId)
        Timber.tag("CardDashboardAdapter")
            .d("Card info retrieved for cardId: %s, cardInfo: %s", card.cardId, cardInfo?.appLink)
        // Any exception is logged and counts as no info, so callers treat a failed lookup the same
        // as missing info.
        cardInfo != null
    } catch (e: Exception) {
        Timber.tag("CardDashboardAdapter")
            .e(e, "Error retrieving AccessControlCardInfo for cardId: %s", card.cardId)
        false
    }
}
