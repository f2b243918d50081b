/*
 * Drops the holder's bound job, but only while the holder still shows the given card.
 */
package app.cards.adapter

import java.lang.ref.WeakReference

internal fun resetCardHolder(holderRef: WeakReference<CardDashboardAdapter.CardViewHolder>, cardId: Int) {
    holderRef.get()?.takeIf { it.position == cardId }?.boundJob = null
}
