package com.utilities

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

object UtilsNew {

    fun saveBitmapToFile(context: Context, bitmap : Bitmap, callback: (String?) -> Unit) {
        // Work runs on IO in a new scope, so the call returns at once and the result only arrives
        // through callback, always on Main.
        CoroutineScope(Dispatchers.IO).launch {
            // The file name is picked from the input bitmap, but the format below is picked from
            // the optimized one; if they differ, the extension and the content disagree.
            val file = File(
                (context).cacheDir,
                if (bitmapHasTransparency(bitmap)) "Image.png" else "Image.jpg"
            )

            try {
                try {
                    // Old image files are cleared first so the cache holds only this save's
                    // output.
                    deleteImageFiles(context)
                    val optimizedBitmap = optimizeBitmapForSaving(bitmap)
                    val compressFormat = if (bitmapHasTransparency(optimizedBitmap))
                        Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

                    FileOutputStream(file).use { fos ->
                        optimizedBitmap.compress(compressFormat, 90, fos)
                        fos.flush()
                    }

                    // Callback receives the absolute path on success or null on any failure, never
                    // both.
                    withContext(Dispatchers.Main) {
                        callback(file.absolutePath)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        callback(null)
                    }
                    Timber.e("Error saving bitmap: ${e.message}")
                }
            } finally {
                // The input bitmap is recycled whether saving worked or not, so callers must not
                // use it after this call.
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * Each non-null bitmap is saved under its own name; nulls are skipped and get no map entry.
     * Any failure gives an empty map, even if some files were already written.
     */
    fun saveBitmapsToFile(
        context: Context,
        originalBitmap: Bitmap?,
        portraitBitmap: Bitmap?,
        squareBitmap: Bitmap?,
        callback: (Map<String, String>) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                deleteImageFiles(context)
                val pathMap = mutableMapOf<String, String>()
                originalBitmap?.let {
                    pathMap[ImageType.IMG_ORIGINAL.type] = saveSingleBitmap(context, it, "IMG_ORIGINAL")
                }
                portraitBitmap?.let {
                    pathMap[ImageType.IMG_CROPPED_3_4.type] = saveSingleBitmap(context, it, "IMG_CROPPED_3_4")
                }
                squareBitmap?.let {
                    pathMap[ImageType.IMG_CROPPED_1_1.type] = saveSingleBitmap(context, it, "IMG_CROPPED_1_1")
                }
                withContext(Dispatchers.Main) {
                    callback(pathMap)
                }
            } catch (e: Exception) {
                Timber.e("Error saving bitmaps: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(emptyMap())
                }
            }
        }
    }

    /**
     * Must be called from a coroutine; only the write moves to IO, optimization runs on the
     * caller's dispatcher. Errors propagate to the caller.
     */
    suspend fun saveSingleBitmap(context: Context, bitmap: Bitmap, namePrefix: String): String {
        val optimizedBitmap = optimizeBitmapForSaving(bitmap)
        val format = if (bitmapHasTransparency(optimizedBitmap)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val imageFile = File((context).cacheDir, if (format == Bitmap.CompressFormat.PNG) "${namePrefix}.png" else "${namePrefix}.jpg")
        // Removes any earlier file with this name so the stream starts from an empty file.
        imageFile.delete()
        withContext(Dispatchers.IO) {
            FileOutputStream(imageFile).use { fos ->
                optimizedBitmap.compress(format, 90, fos)
                fos.flush()
            }
        }
        return imageFile.absolutePath
    }

    /**
     * On a write failure, tries the other format once into the same file, so the extension may not
     * match the content.
     */
    private fun saveWithRetry(file: File, optimizedBitmap : Bitmap, compressFormat: Bitmap.CompressFormat) {
            try {
                if (file.exists()) file.delete()
                writeBitmapToFile(file, optimizedBitmap, compressFormat)
            } catch (e: Exception) {
                // Retry once with fallback format
                val fallbackFormat = if (compressFormat == Bitmap.CompressFormat.PNG)
                    Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG

                tryWriteAgain(file, optimizedBitmap, fallbackFormat)
            }
        }

    /**
     * A second failure is swallowed; the caller gets no signal.
     */
    private fun tryWriteAgain(file: File, optimizedBitmap : Bitmap, fallbackFormat: Bitmap.CompressFormat) {
      try {
          writeBitmapToFile(file, optimizedBitmap, fallbackFormat)
      }catch (e: Exception) {
          return
      }
    }

    private fun writeBitmapToFile(imageFile: File, optimizedBitmap : Bitmap, fallbackFormat: Bitmap.CompressFormat) {
        FileOutputStream(imageFile).use { fos ->
            optimizedBitmap.compress(fallbackFormat, 90, fos)
            fos.flush()
        }
    }
}
