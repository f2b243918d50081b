package com.utilities

import android.content.Context
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Loads the image through Glide and returns nothing, so the bitmap does not reach the caller.
 */
suspend fun convertUrlToBitmap(
    context: Context,
    url: String,
) {
    try {
        val futureTarget = Glide.with(context)
            .asBitmap()
            .load(url)
            .submit()
        // get() blocks until the load finishes or fails.
        val bitmap = futureTarget.get()
        // These blocks only switch threads; their values are discarded.
        withContext(Dispatchers.Main) {
            bitmap
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            null
        }
        Timber.tag("UtilsNew").e("Error loading image: ${e.message}")
    }
}
