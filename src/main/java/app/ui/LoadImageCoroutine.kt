package app.ui

import android.graphics.BitmapFactory
import android.widget.ImageView

/**
 * Shows the decoded image bytes, or the placeholder when there are none.
 */
internal suspend fun CardCreateFragment.loadImageCoroutine(
    imageBytes: ByteArray?,
    imageView: ImageView,
    placeResId: Int
) {
    if (imageBytes != null) {
        // decodeByteArray returns null for bytes it cannot decode, which leaves the view showing
        // no image.
        val bitmap = BitmapFactory.decodeByteArray(
            imageBytes,
            0,
            imageBytes.size
        )
        imageView.setImageBitmap(bitmap)
    } else {
        imageView.setImageResource(placeResId)
    }
}
