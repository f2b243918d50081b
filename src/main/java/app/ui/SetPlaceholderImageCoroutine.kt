/*
 * Replaces whatever the image view shows with the given drawable resource.
 */
package app.ui

import android.widget.ImageView

/**
 * Shows the placeholder image.
 */
internal suspend fun CardCreateFragment.setPlaceholderImageCoroutine(
    imageView: ImageView,
    placeResId: Int
) {
    imageView.setImageResource(placeResId)
}
