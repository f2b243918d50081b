/*
 * Downloads an image over a URL into memory and decodes it into a Bitmap, logging rather than
 * throwing on I/O errors.
 */
package com.utilities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

class BitmapUtils {
    companion object {
        private const val TAG = "BITMAP"
        /**
         * 4096 bytes, used both for the copy loop and for the buffered streams.
         */
        private const val IO_BUFFER_SIZE = 4 * 1024
    }

    // Closes a stream
    private fun closeStream(stream: Closeable?) {
        // A null stream is skipped, and a failed close is only logged.
        if (stream != null) {
            try {
                stream.close()
            } catch (e: IOException) {
                Utils.printLog(TAG, "Could not close stream" + e)
            }

        }
    }

    // Copies the binary contents of an inputStream to an output stream
    @Throws(IOException::class)
    private fun copy(input: InputStream, output: OutputStream) {
        val buffer = ByteArray(IO_BUFFER_SIZE)
        while (true) {
            // read returns -1 at end of stream, and otherwise the number of bytes filled, which
            // may be fewer than the buffer size.
            val read = input.read(buffer)
            if (read == -1) {
                break
            }
            output.write(buffer, 0, read)
        }
    }

    // Downloads a bitmap from a URL
    fun loadBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        var `in`: BufferedInputStream? = null
        var out: BufferedOutputStream? = null
        try {
            // Opens a network connection on the calling thread; on Android's main thread this
            // throws NetworkOnMainThreadException, which is not an IOException and is not caught
            // here.
            `in` = BufferedInputStream(URL(url).openStream(), IO_BUFFER_SIZE)
            val dataStream = ByteArrayOutputStream()
            out = BufferedOutputStream(dataStream, IO_BUFFER_SIZE)
            copy(`in`, out)
            out.flush()
            // The whole response is held in memory before decoding, so memory use grows with the
            // image size.
            val data = dataStream.toByteArray()
            // decode bitmap
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        } catch (ioe: IOException) {
            // Any IOException, including a malformed URL, ends with a null result.
            Utils.printLog(TAG, "Could not load Bitmap from: " + url)
        } finally {
            // Both streams are closed even on failure; closing out also closes the in-memory
            // stream it wraps.
            closeStream(`in`)
            closeStream(out)
        }
        // Also null when the bytes cannot be decoded, since decodeByteArray returns null for data
        // it does not recognise.
        return bitmap
    }
}
