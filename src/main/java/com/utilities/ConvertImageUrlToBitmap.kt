package com.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.URL

/**
 * Converts an image URL into a Bitmap.
 *
 * @param mUrl The URL of the image to convert.
 * @return The Bitmap object, or null if the stream cannot be decoded.
 */
fun convertImageUrlToBitmap(mUrl: String): Bitmap? {
        // Runs blocking network I/O on the calling thread, and the stream is not closed here.
        val url = URL(mUrl)
        val connection = url.openConnection()
        val inputStream = connection.getInputStream()

        // Returns null when the bytes cannot be decoded.
        return BitmapFactory.decodeStream(inputStream)

}
