/*
 * Shows a loaded thumbnail in the landscape image view, or shows a short toast when no bitmap
 * arrived. It then switches the fragment to its landscape media layout: the portrait thumbnail and
 * progress bar are hidden, the play button, details block and URL are shown, and the title and
 * domain are hidden.
 */
package app.notification2

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast
import app.resources2.StringIds2

internal suspend fun updateMediaPreview(bitmap: Bitmap?, fragment: NotificationDetailFragment) {
        if (bitmap != null) {
            fragment.mImageViewThumbnailLandscape.setImageBitmap(bitmap)
        } else {
            Toast.makeText(
                fragment.context,
                fragment.getString(StringIds2.thumbnailLoadFailed),
                Toast.LENGTH_SHORT
            ).show()
        }

        // These visibility changes run in both cases, so the layout switches even when the image
        // failed to load.
        fragment.mImageViewThumbnailPortrait.visibility = View.GONE
        fragment.mImageViewPlayButton.visibility = View.VISIBLE
        fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
        fragment.mProgressBar.visibility = View.GONE
        fragment.clMediaDetails.visibility = View.VISIBLE
        fragment.tvMediaTitle.visibility = View.GONE
        fragment.tvDomain.visibility = View.GONE
        fragment.tvMediaUrl.visibility = View.VISIBLE
        fragment.tvMediaUrl.text = fragment.mUrl
    }
