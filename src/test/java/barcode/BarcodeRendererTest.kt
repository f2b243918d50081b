/*
 * Checks BarcodeRenderer by decoding its bitmaps back with ZXing. A QR code and a Code 39 barcode
 * must read back with their format and text. A format the renderer does not handle must make
 * encode throw IllegalArgumentException.
 */
package barcode

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeRendererTest {

    private fun decode(bitmap: Bitmap): com.google.zxing.Result {
        // The pixels are copied row by row with a stride of the bitmap's width, as
        // RGBLuminanceSource expects.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // MultiFormatReader throws if it finds no code, which fails the test.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source)))
    }

    @Test
    fun encodedCodesDecodeBackToTheirText() {
        val qr = decode(BarcodeRenderer.encode("card-1234", BarcodeRenderer.parseFormat("qrcode"), null))
        assertEquals(BarcodeFormat.QR_CODE, qr.barcodeFormat)
        assertEquals("card-1234", qr.text)

        // Code 39 has no lowercase letters: the renderer upper-cases the text first.
        val code39 = decode(BarcodeRenderer.encode("ab12", BarcodeRenderer.parseFormat("code39"), null))
        assertEquals(BarcodeFormat.CODE_39, code39.barcodeFormat)
        assertEquals("AB12", code39.text)
    }

    @Test(expected = IllegalArgumentException::class)
    fun unsupportedFormatIsRefused() {
        // EAN_13 is passed to encode directly, without parseFormat.
        BarcodeRenderer.encode("123", BarcodeFormat.EAN_13, null)
    }
}
