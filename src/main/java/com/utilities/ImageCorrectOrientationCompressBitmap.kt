package com.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ImageCorrectOrientationCompressBitmap {

    var isFromFrontCamera = false

    /**
     * For Images whose orientation needs to be corrected before being used
     * for example the bitmap returned from camera is sometime displayed inverted
     * so we correct it before using it.
     */
    @Suppress("KDocMissingDocumentation", "MagicNumber")
    internal fun rotateImageIfRequired(
        img: Bitmap,
        context: Context,
        selectedImage: Uri,
    ): Bitmap {
        return try {
            // For content URIs, orientation comes from the MediaStore column. Other URIs read EXIF
            // data from the file path.
            if (selectedImage.scheme == "content") {
                // For Google Photos, Google Drive, etc. with content scheme
                val cursor = context.contentResolver.query(
                    selectedImage, arrayOf(MediaStore.Images.ImageColumns.ORIENTATION),
                    null, null, null,
                )
                // Queries that return null, or cursors with no rows, leave the image as it is.
                cursor?.use {
                    if (it.moveToFirst()) {
                        // The MediaStore column already holds degrees, so it goes straight to
                        // rotateImage.
                        val orientation = it.getInt(0)
                        rotateImage(img, orientation)
                    } else {
                        img
                    }
                } ?: img
            } else {
                val filePath = selectedImage.path
                if (filePath != null) {
                    val ei = ExifInterface(filePath)
                    val orientation = ei.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL,
                    )
                    // Flipped or transposed EXIF orientations are ignored and the image is
                    // returned unrotated.
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
                        else -> img
                    }
                } else {
                    img
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to rotate image.")
            // On any failure the input bitmap is returned, which may already have been recycled if
            // the rotation itself succeeded.
            img
        }
    }

    /**
     * Decodes the image bytes downsampled towards 1024 pixels, corrects its
     * orientation and mirrors it for front camera images
     */
    @SuppressLint("SdCardPath")
    suspend fun rotateImageIfRequired(
        context: Context,
        uri: Uri,
        fileBytes: ByteArray,
        isFrontCamera: Boolean,
    ): Bitmap? = withContext(Dispatchers.IO) {
        var bitmap: Bitmap? = null
        try {
            // Decode the byte array to get bounds
            val options = BitmapFactory.Options()
            // The first pass reads only the dimensions, so no pixel memory is allocated.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size, options)

            // Calculate inSampleSize
            options.inJustDecodeBounds = false
            // Downsampling before the full decode limits memory. For example, 4000x3000 gives
            // ratios 3 and 2, so the sample size is 2 and the result is 2000x1500.
            options.inSampleSize = calculateInSampleSize(options, 1024, 1024)
            val originalBitmap = BitmapFactory.decodeByteArray(
                fileBytes, 0, fileBytes.size, options,
            )
            // A decode failure, or bytes that are not an image, give null.
            originalBitmap?.let {
                val rotatedBitmap = rotateImageIfRequired(it, context, uri)
                bitmap = if (isFrontCamera) getMirrorEffectBitmap(rotatedBitmap) else rotatedBitmap
            }
        } catch (e: Exception) {
            Timber.e(e, "Error processing image")
        }
        bitmap
    }

    /**
     * Calculate in sample size as the smallest power of two
     * not below the smaller of the size ratios
     *
     * @param options options
     * @param reqWidth reqWidth
     * @param reqHeight reqHeight
     */
    internal fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int,
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            // These are integer ratios, not halves. For example, 3000 / 1024 gives 2.
            val halfHeight = height / reqHeight
            val halfWidth = width / reqWidth
            val ratio = halfHeight.coerceAtMost(halfWidth)
            // The loop stops at the first power of two that is at least the ratio. A ratio of 3
            // gives 4.
            while (inSampleSize < ratio) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Rotate image by a given degree for correct orientation display
     */
    @Suppress("KDocMissingDocumentation")
    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        // Returning early avoids copying a bitmap that needs no change.
        if (degree == 0) return img

        val matrix = Matrix()
        matrix.setRotate(degree.toFloat())
        var rotatedImg = img
        try {
            rotatedImg = Bitmap.createBitmap(
                img, 0, 0, img.width, img.height, matrix, true,
            )
            // createBitmap can return the same instance, and recycling it in that case would break
            // the result.
            if (rotatedImg != img) {
                img.recycle()
            }
        } catch (e: Exception) {
            Timber.e(e, "Error rotating image.")
        }
        return rotatedImg
    }

    /**
     * Flip the rotated image with respect to camera
     */
    @Suppress("KDocMissingDocumentation")
    fun getMirrorEffectBitmap(bitmap: Bitmap): Bitmap {
        // Create a Matrix to apply mirror effect
        val matrix = Matrix()
        // A horizontal flip mirrors the image, because front camera previews show a mirrored
        // picture.
        matrix.preScale(-1f, 1f)

        // Create a new Bitmap from the original bitmap with the applied mirror effect
        var rotatedImg = bitmap
        try {
            rotatedImg = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true,
            )
            // The source is recycled only when a new bitmap was made, so callers must not reuse
            // the input.
            if (rotatedImg != bitmap) {
                bitmap.recycle()
            }
        } catch (e: Exception) {
            Timber.e(e, "Error creating mirror effect on bitmap.")
        }
        return rotatedImg
    }
}
