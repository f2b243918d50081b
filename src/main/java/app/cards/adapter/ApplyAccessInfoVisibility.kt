/*
 * Looks up on the IO dispatcher whether the card has access-control info, then shows or hides the
 * access control button once the lookup returns.
 */
package app.cards.adapter

import app.ui.binding.DetailBinding
import com.telsanor.model.submodel.Card
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CardDashboardAdapter.applyAccessInfoVisibility(
    binding: DetailBinding,
    holder: CardDashboardAdapter.CardViewHolder,
    card: Card
) {
    val hasAccessInfo = withContext(Dispatchers.IO) {
        fetchAccessInfo(holder, card)
    }
    // The view may have left the window while the lookup ran; in that case the button is left
    // untouched.
    if (!binding.root.isAttachedToWindow) {
        return
    }
    binding.accessControlButton.visibility = if (hasAccessInfo) View.VISIBLE else View.GONE
}
