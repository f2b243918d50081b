package com.obrora

import android.graphics.Bitmap
import android.widget.RemoteViews
import com.dorbedex.dorbedex.R
import com.utilities.Utils
import com.utilities.imageloader.cache.ImageLoader
import timber.log.Timber

/**
 * Puts the loaded photo into the given RemoteViews. A placeholder is used whenever loading or
 * compression fails.
 */
class WidgetBitmapCallback(private val views: RemoteViews, private val service: WidgetsService) :
    ImageLoader.BitmapLoadCallback {

    override fun onBitmapLoaded(bitmap: Bitmap) {
        try {
            val compressedBitmap = Utils.getCompressBitmap(bitmap)
            // Check if the compressed bitmap is valid and not recycled
            if (compressedBitmap != null && !compressedBitmap.isRecycled) {
                views.setImageViewBitmap(R.id.iv_photo, compressedBitmap)
            } else {
                Timber.e("Bitmap is recycled or invalid")
                // Handle the error (e.g., set a default image)
                views.setImageViewResource(
                    R.id.iv_photo, R.drawable.avatar_updated
                )
            }
            // The widget is pushed only on success. In the catch path and in onBitmapFailed the
            // placeholder is set but not pushed, so it appears at the next push.
            WidgetsService.updateWidget(service, WidgetsService.getViews(service))
        } catch (e: Exception) {
            Timber.e(e, "Error loading bitmap")
            // Handle the error (e.g., set a default image)
            views.setImageViewResource(
                R.id.iv_photo, R.drawable.avatar_updated
            )
        }
    }

    override fun onBitmapFailed() {
        try {
            // Handle bitmap load failure
            views.setImageViewResource(
                R.id.iv_photo, R.drawable.avatar_updated
            )
        } catch (e: Exception) {
            Timber.e(e, "Error handling failed bitmap load")
        }
    }

    /**
     * This is not pushed here. The caller has already cleared the photo before loading.
     */
    override fun onPrepareLoad() {
        // Show the placeholder image while loading
        views.setImageViewResource(
            R.id.iv_photo, R.drawable.avatar_updated
        )
    }
}
