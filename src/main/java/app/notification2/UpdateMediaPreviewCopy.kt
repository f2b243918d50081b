/*
 * Sets the landscape thumbnail from the bitmap, or toasts the thumbnail-failed message when the
 * bitmap is null. In both cases it then puts the fragment into its landscape media state, with the
 * play button, media details and URL text shown.
 */
package app.notification2

import android.graphics.Bitmap
import android.view.View
import android.widget.Toast
import app.resources2.StringIds2

internal suspend fun updateMediaPreviewCopy(
    bitmap: Bitmap?,
    fragment: NotificationDetailFragment
) {
        if (bitmap != null) {
            fragment.mImageViewThumbnailLandscape.setImageBitmap(bitmap)
        } else {
            Toast.makeText(
                fragment.context,
                fragment.getString(StringIds2.thumbnailLoadFailed),
                Toast.LENGTH_SHORT
            )
                .show()
        }

        fragment.mImageViewThumbnailPortrait.visibility = View.GONE
        fragment.mImageViewPlayButton.visibility = View.VISIBLE
        fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
        fragment.mProgressBar.visibility = View.GONE
        fragment.clMediaDetails.visibility = View.VISIBLE
        // Title and domain stay hidden, so the URL is the only text line in the details block.
        fragment.tvMediaTitle.visibility = View.GONE
        fragment.tvDomain.visibility = View.GONE
        fragment.tvMediaUrl.visibility = View.VISIBLE
        // The URL shown comes from the fragment's mUrl, not from the bitmap.
        fragment.tvMediaUrl.text = fragment.mUrl
    }
