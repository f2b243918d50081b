package app.notification2

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import com.utilities.Utils
import timber.log.Timber

class NotificationDetailFragment() : Fragment() {



    inner class UpdateTasks {








        inner class PlayerUpdateTask(val fragment: NotificationDetailFragment, val handlerLooper: Looper) {
            suspend fun run() {
                var loadingBitmap: Bitmap? = null

                try {
                    // The redirect URL wins over the media URL; a failed load leaves loadingBitmap
                    // null and is only logged, so the thumbnail step still runs.
                    loadingBitmap = if (!Utils.isNull(mNotification.redirectUrl)) {
                        mNotification.redirectUrl?.let { loadBitmap(it).await() }
                    }
                    else if (!Utils.isNull(mNotification.media)) {
                        mNotification.media?.let { loadBitmap(it).await() }
                    }
                    else {
                        // With neither URL there is nothing to play, so the play area is hidden
                        // and no bitmap is produced.
                        mRelativeLayoutPlay.visibility = View.GONE
                        null
                    }
                }
                catch (ex: Throwable) {
                    try {
                        Timber.d(ex)
                    } catch (ex: Throwable) {
                        // If logging fails, open the link directly instead.
                        activity?.runOnUiThread {
                            openRedirectOrMedia(this@NotificationDetailFragment)
                        }
                        Timber.d(ex)
                    }
                }

                // Copied into a val because the posted lambda cannot capture the reassigned var
                // loadingBitmap.
                val newLoadingBitmap = loadingBitmap
                val handler = Handler(handlerLooper)
                // The handler's looper decides which thread touches the views; the thumbnail views
                // need the main looper, since run() may resume on any thread after await().
                handler.post {
                    refreshThumbnailViews(newLoadingBitmap, fragment)
                }
            }

            /**
             * Returns without action when neither URL is set, after hiding the play area.
             */
            private fun openRedirectOrMedia(fragment: NotificationDetailFragment) {
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    mNotification.redirectUrl?.let { fragment.loadWebUrl(it) } ?: return
                }
                else if (!Utils.isNull(mNotification.media)) {
                    mNotification.media?.let{ fragment.loadWebUrl(it) } ?: return
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }

            private fun refreshThumbnailViews(newLoadingBitmap: Bitmap?, fragment: NotificationDetailFragment) {
                if (newLoadingBitmap != null) {
                    fragment.mImageViewThumbnailLandscape.setImageBitmap(newLoadingBitmap)
                }
                // Unlike ThumbnailUpdateTask, this shows the landscape view and play button even
                // when no bitmap loaded, keeping the player usable.
                fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                fragment.mImageViewThumbnailPortrait.visibility = View.GONE

                fragment.mImageViewPlayButton.visibility = View.VISIBLE

                fragment.mRelativeChildLayoutPlay.visibility = View.GONE
                fragment.mProgressBar.visibility = View.GONE
                // The else branch here does not hide the play layout; that was already done when
                // loading found no URL.
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    fragment.setUrl(mNotification.redirectUrl.toString())
                }
                else if (!Utils.isNull(mNotification.media)) {
                    fragment.setUrl(mNotification.media.toString())
                }
                else {
                    return
                }
            }
        }
        inner class ThumbnailUpdateTask(val fragment: NotificationDetailFragment, val handlerLooper: Looper) {
            suspend fun run() {
                var loadingBitmap: Bitmap? = null
                try {
                    loadingBitmap = if (!Utils.isNull(mNotification.redirectUrl)) {
                        mNotification.redirectUrl?.let { loadBitmap(it).await() }
                    }
                    else if (!Utils.isNull(mNotification.media)) {
                        mNotification.media?.let { loadBitmap(it).await() }
                    }
                    else {
                        mRelativeLayoutPlay.visibility = View.GONE
                        null
                    }
                }
                catch (ex: Throwable) {
                    Timber.d(ex)
                }
                val newLoadingBitmap = loadingBitmap
                val handler = Handler(handlerLooper)
                handler.post {
                    refreshThumbnailViews(newLoadingBitmap, fragment)
                }
            }

            private fun refreshThumbnailViews(newLoadingBitmap: Bitmap?, fragment: NotificationDetailFragment) {
                if (newLoadingBitmap != null) {
                    fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                    fragment.mImageViewThumbnailPortrait.visibility = View.GONE
                    fragment.mImageViewThumbnailLandscape.setImageBitmap(newLoadingBitmap)
                    fragment.mImageViewPlayButton.visibility = View.VISIBLE
                    fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                    fragment.mProgressBar.visibility = View.GONE
                }
                else {
                    // With no bitmap, the fallback opens the redirect or media URL in the web view
                    // instead of showing a preview.
                    fragment.activity?.runOnUiThread {
                        openRedirectOrMedia(fragment)
                    }
                }
                // These two lines run whether or not a bitmap arrived, so the spinner and child
                // play layout are hidden either way.
                fragment.mRelativeChildLayoutPlay.visibility = View.GONE
                fragment.mProgressBar.visibility = View.GONE
                // Same precedence as the loading step: the redirect URL is stored before the media
                // URL is considered.
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    fragment.setUrl(mNotification.redirectUrl.toString())
                }
                else if (!Utils.isNull(mNotification.media)) {
                    fragment.setUrl(mNotification.media.toString())
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }

            private fun openRedirectOrMedia(fragment: NotificationDetailFragment) {
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    mNotification.redirectUrl?.let { fragment.loadWebUrl(it) } ?: return
                }
                else if (!Utils.isNull(mNotification.media)) {
                    mNotification.media?.let{ fragment.loadWebUrl(it) } ?: return
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }
        }
    }

    inner class VideoFrameFetcher(val url: String) {
        suspend fun run(): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                val headers =  HashMap<String, String>()
                // An empty header map is passed; a failure in setDataSource or frame extraction is
                // swallowed and yields null.
                mediaMetadataRetriever.setDataSource(url, headers)

                // preview image
                bitmap = mediaMetadataRetriever.getFrameAtTime()
            }
            catch (ex: Exception) {}
            // Null means no preview could be taken from this URL.
            return bitmap
        }

    }
}
