/*
 * Resets a card's two image frames to the default frame background and hides the background
 * overlay, but only if the holder still shows the given card; returns the changed binding, or
 * null.
 */
package app.cards.adapter

import android.view.View
import app.resources2.DrawableIds
import app.ui.binding.DetailBinding
import java.lang.ref.WeakReference

internal fun clearCardBackground(
    holderRef: WeakReference<CardDashboardAdapter.CardViewHolder>,
    cardId: Int
): DetailBinding? {
    // Returns null when the holder is gone or bound to another position, so a late callback leaves
    // a recycled view alone.
    val h = holderRef.get()?.takeIf { it.position == cardId } ?: return null
    val b = h.binding ?: return null
    b.cardImageFrame.setBackgroundResource(DrawableIds.cardImageFrameBackground)
    b.cardDetailsImageFrame.setBackgroundResource(DrawableIds.cardImageFrameBackground)
    b.backgroundOverlay.background = null
    b.backgroundOverlay.visibility = View.GONE
    return b
}
