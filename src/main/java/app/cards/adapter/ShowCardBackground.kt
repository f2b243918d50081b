/*
 * Builds the card's background bitmap on the Default dispatcher. If none is produced, the overlay
 * is hidden; otherwise it is shown at half opacity with the bitmap and a highlight animation
 * starts. The animation is posted to the overlay, so it begins on a later pass of the main loop,
 * after this visibility change.
 */
package app.cards.adapter

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import app.ui.binding.DetailBinding
import animation.BorderAnimator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CardDashboardAdapter.showCardBackground(
    binding: DetailBinding,
    context: Context,
    cardId: Int
) {
    val bitmap = withContext(Dispatchers.Default) {
        loadCardBitmap(this@showCardBackground, context, cardId)
    }
    if (bitmap == null) {
        binding.backgroundOverlay.background = null
        binding.backgroundOverlay.visibility = View.GONE
        return
    }
    // Stops any animation still running from an earlier bind before the overlay is reused.
    binding.backgroundOverlay.clearAnimation()
    binding.backgroundOverlay.alpha = 0.5f
    binding.backgroundOverlay.background = BitmapDrawable(context.resources, bitmap)
    binding.backgroundOverlay.visibility = View.VISIBLE
    binding.backgroundOverlay.post {
        showHighlight(binding.backgroundOverlay, binding)
    }
}

// Runs a 3 second animation of the overlay over the card details container.
private fun showHighlight(view: View, binding: DetailBinding) {
    BorderAnimator().animate(view, binding.clCardDetailsContainer, 3000L, false)
}
