/*
 * Renders text as a black-and-white barcode Bitmap with ZXing writers. encode picks a writer for
 * the format, sizes the target, adds format-specific hints, then converts the BitMatrix pixel for
 * pixel or, for QR codes with an explicit error-correction level, through a cropped and scaled
 * copy. parseFormat maps a lower-case format name to a BarcodeFormat and falls back to QR.
 */
package barcode

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.aztec.AztecWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.oned.Code39Writer
import com.google.zxing.pdf417.PDF417Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import android.graphics.Bitmap
import android.graphics.Color

import java.util.Locale

object BarcodeRenderer {

    fun encode(data: String, format: BarcodeFormat, errorCorrectionLevel: ErrorCorrectionLevel?): Bitmap {

        // Only these five formats are supported; any other throws IllegalArgumentException before
        // encoding.
        val writer: Writer = when (format) {
            BarcodeFormat.CODE_39 -> Code39Writer()
            BarcodeFormat.CODE_128 -> Code128Writer()
            BarcodeFormat.AZTEC -> AztecWriter()
            BarcodeFormat.PDF_417 -> PDF417Writer()
            BarcodeFormat.QR_CODE -> QRCodeWriter()
            else -> throw IllegalArgumentException("Unsupported format: $format")
        }

        // Basic Code 39 has no lower-case letters, so the input is upper-cased with the
        // locale-neutral rule.
        val processedData = if (format == BarcodeFormat.CODE_39) data.uppercase(Locale.ROOT) else data

        // 1D codes grow by 25 px per character, so 'ABC123' gives 500 + 6 × 25 = 650 px. Aztec and
        // PDF417 use 500 px, QR is a 350 × 350 square, and every non-QR height is 175.
        val width = when (format) {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39 -> 500 + processedData.length * 25
            else -> 500
        }

        val isQrCode = format == BarcodeFormat.QR_CODE
        val height = if (isQrCode) 350 else 175
        val finalWidth = if (isQrCode) 350 else width

        val hints = mutableMapOf<EncodeHintType, Any>()

        // Error correction is set only for QR codes with an explicit level; otherwise the writer's
        // default applies.
        if (isQrCode && errorCorrectionLevel != null) {
            hints[EncodeHintType.ERROR_CORRECTION] = errorCorrectionLevel
        }

        if (format == BarcodeFormat.PDF_417) {
            hints[EncodeHintType.MARGIN] = 2
        }

        // writer.encode throws a WriterException when the data cannot be encoded in the chosen
        // format.
        val bitMatrix = writer.encode(processedData, format, finalWidth, height, hints)

        // Without a level, a QR code is drawn straight from the matrix at whatever size the writer
        // produced.
        return if (isQrCode && errorCorrectionLevel != null) {
            toScaledBitmap(bitMatrix, finalWidth, height)
        } else {
            toBitmap(bitMatrix)
        }
    }

    fun parseFormat(format: String?): BarcodeFormat {
        return when (format) {
            "qrcode" -> BarcodeFormat.QR_CODE
            "code128" -> BarcodeFormat.CODE_128
            "code39" -> BarcodeFormat.CODE_39
            "pdf417" -> BarcodeFormat.PDF_417
            "aztec" -> BarcodeFormat.AZTEC
            else -> BarcodeFormat.QR_CODE
        }
    }

    /**
     * Copies each module into a row-major pixel array at index y × width + x and writes it with
     * one setPixels call; RGB_565 has no alpha channel, which black and white do not need.
     */
    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            for (x in 0 until width) {
                pixels[y * width + x] = if (matrix.get(x, y)) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            }
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    // Crops the matrix to its enclosing rectangle, stretches it over the target size and shrinks the result to 70 %.
    private fun toScaledBitmap(matrix: BitMatrix, originalWidth: Int, originalHeight: Int): Bitmap {
        // The enclosing rectangle is [left, top, width, height] of the set modules, so the quiet
        // zone the writer added is left out.
        val rect = matrix.enclosingRectangle
        val left = rect[0]
        val top = rect[1]
        val width = rect[2]
        val height = rect[3]

        val resultPixels = IntArray(originalWidth * originalHeight)

        for (y in 0 until originalHeight) {
            for (x in 0 until originalWidth) {
                // Nearest-neighbour lookup: for a crop 290 modules wide at left 30 and a 350 px
                // target, x = 175 samples 175 × 290 / 350 + 30 = 175.
                val sourceX = x * width / originalWidth + left
                val sourceY = y * height / originalHeight + top

                if (matrix.get(sourceX, sourceY)) {
                    resultPixels[y * originalWidth + x] = Color.BLACK
                } else {
                    resultPixels[y * originalWidth + x] = Color.WHITE
                }
            }
        }

        val bitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.RGB_565)
        bitmap.setPixels(resultPixels, 0, originalWidth, 0, 0, originalWidth, originalHeight)

        // The final size is 70 % of the target with filtering, so 350 × 350 becomes 245 × 245.
        return Bitmap.createScaledBitmap(
            bitmap,
            (originalWidth * 0.7).toInt(),
            (originalHeight * 0.7).toInt(),
            true
        )
    }
}
