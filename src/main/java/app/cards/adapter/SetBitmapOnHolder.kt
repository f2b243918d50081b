/*
 * Sets the bitmap on both image views if the holder is still reachable and shows the given card;
 * returns the updated binding, or null otherwise.
 */
package app.cards.adapter

import android.graphics.Bitmap
import app.ui.binding.DetailBinding
import java.lang.ref.WeakReference

internal fun setBitmapOnHolder(
    holderRef: WeakReference<CardDashboardAdapter.CardViewHolder>,
    cardId: Int,
    bitmap: Bitmap
): DetailBinding? {
    // Comparing position with cardId keeps a recycled holder from being overwritten.
    val h = holderRef.get()?.takeIf { it.position == cardId } ?: return null
    val b = h.binding ?: return null
    b.cardImage.setImageBitmap(bitmap)
    b.cardDetailsImage.setImageBitmap(bitmap)
    return b
}
