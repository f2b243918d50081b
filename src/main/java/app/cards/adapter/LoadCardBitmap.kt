/*
 * Delegates to the adapter's createBlurredCircleBitmap for the card; callers treat a null result
 * as having no background image.
 */
package app.cards.adapter

import android.content.Context
import android.graphics.Bitmap

internal suspend fun loadCardBitmap(
    adapter: CardDashboardAdapter,
    context: Context,
    cardId: Int
): Bitmap? {
    return adapter.createBlurredCircleBitmap(context, cardId)
}
