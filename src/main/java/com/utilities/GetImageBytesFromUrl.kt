package com.utilities

import java.io.ByteArrayOutputStream
import java.net.URL

/**
 * Downloads image data from a URL and converts it to a byte array.
 *
 * @param url The image URL.
 * @return Byte array of the image, or null if an error occurs.
 */
fun getImageBytesFromUrl(url: String): ByteArray? {
    // Returns null on any exception, so a failed download cannot be told apart by cause.
    return try {
        URL(url).openStream().use { input ->
            ByteArrayOutputStream().use { buffer ->
                // read the URL's input stream into a ByteArrayOutputStream in 1 KB chunks
                val byteBuffer = ByteArray(1024)
                var len: Int

                // read returns -1 at end of stream; only len bytes of each chunk are valid, so
                // only those are written.
                while (input.read(byteBuffer).also { len = it } != -1) {
                    buffer.write(byteBuffer, 0, len)
                }

                // The whole image is held in memory.
                buffer.toByteArray()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
