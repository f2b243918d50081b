package com.utilities

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Loads the image through Glide and returns the bitmap, or null when the load fails.
 */
suspend fun convertUrlToBitmap(
    context: Context,
    url: String,
): Bitmap? {
    return try {
        val futureTarget = Glide.with(context)
            .asBitmap()
            .load(url)
            .submit()
        // get() blocks until the load finishes or fails.
        val bitmap = futureTarget.get()
        withContext(Dispatchers.Main) {
            bitmap
        }
    } catch (e: Exception) {
        Timber.tag("UtilsNew").e("Error loading image: ${e.message}")
        withContext(Dispatchers.Main) {
            null
        }
    }
}
