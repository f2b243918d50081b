/*
 * Puts a loaded bitmap on both card image views if the holder still shows the given card, and
 * clears the holder's bound job whenever the holder is still reachable.
 */
package app.cards.adapter

import android.graphics.Bitmap
import java.lang.ref.WeakReference

internal fun applyBitmapOrReset(
    bitmap: Bitmap?,
    holderRef: WeakReference<CardDashboardAdapter.CardViewHolder>,
    cardId: Int
) {
    if (bitmap == null) {
        holderRef.get()?.boundJob = null
        return
    }
    // Null when the holder was collected or rebound to another position.
    val b = holderRef.get()?.takeIf { it.position == cardId }?.binding
    if (b == null) {
        holderRef.get()?.boundJob = null
        return
    }
    b.cardImage.setImageBitmap(bitmap)
    b.cardDetailsImage.setImageBitmap(bitmap)
    holderRef.get()?.boundJob = null
}
