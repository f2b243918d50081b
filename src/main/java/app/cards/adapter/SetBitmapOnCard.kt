/*
 * Puts the bitmap on both the card image and the details image of a holder that still shows the
 * given card. Returns the binding for further use, or null when skipped.
 */
package app.cards.adapter

import android.graphics.Bitmap
import app.ui.binding.DetailBinding
import java.lang.ref.WeakReference

internal fun setBitmapOnCard(
    holderRef: WeakReference<CardDashboardAdapter.CardViewHolder>,
    cardId: Int,
    bitmap: Bitmap
): DetailBinding? {
    // Skip holders that have been rebound to another position meanwhile.
    val h = holderRef.get()?.takeIf { it.position == cardId } ?: return null
    // A holder without a binding is skipped as well.
    val b = h.binding ?: return null
    b.cardImage.setImageBitmap(bitmap)
    b.cardDetailsImage.setImageBitmap(bitmap)
    return b
}
