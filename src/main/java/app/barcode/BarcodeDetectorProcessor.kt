package app.barcode

import barcode.ScanResult
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import scan.ScanCallback
import java.util.concurrent.Executors

/**
 * Decodes camera preview frames (NV21) with ZXing on one background thread and hands each code
 * found to the callback. Frames that arrive while one is being decoded are dropped.
 */
class BarcodeDetectorProcessor(private val callback: ScanCallback) {
    private val reader = MultiFormatReader()
    private val executor = Executors.newSingleThreadExecutor()
    @Volatile
    private var busy = false

    fun process(data: ByteArray, width: Int, height: Int) {
        // busy is set here on the caller's thread and cleared on the executor, so at most one
        // frame is queued or decoding.
        if (busy) return
        busy = true
        executor.execute {
            try {
                // Only the luminance plane is read, which is the first width*height bytes of the
                // NV21 frame.
                val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
                val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
                // The callback runs on the executor thread, not the caller's.
                callback.onScanned(ScanResult(result.text))
            } catch (e: ReaderException) {
                // No code in this frame.
            } finally {
                reader.reset()
                busy = false
            }
        }
    }

    fun release() {
        executor.shutdown()
    }
}
