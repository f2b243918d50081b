/*
 * start opens the camera picked by setFacing and sets torch and continuous focus only when the
 * device lists them. It then binds the preview to the surface and hands each non-null frame, with
 * the preview width and height, to the detector set at that moment. stop must run before another
 * camera can be opened. setDetector and release both free the detector they drop.
 */
package camera

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import app.barcode.BarcodeDetectorProcessor
import com.obmeren.camera.GraphicOverlay
import java.io.IOException

/**
 * Opens one android.hardware.Camera, shows its preview on a surface and passes every preview
 * frame to the detector.
 */
class CameraSource(private val context: Context, private val overlay: GraphicOverlay?) {
    private var cameraId = 0
    private var detector: BarcodeDetectorProcessor? = null
    private var camera: Camera? = null

    fun setFacing(cameraId: Int) {
        this.cameraId = cameraId
    }

    fun setDetector(detector: BarcodeDetectorProcessor) {
        this.detector?.release()
        this.detector = detector
    }

    @Throws(IOException::class)
    fun start(holder: SurfaceHolder, flashOn: Boolean) {
        // A second call while a camera is open does nothing, so its holder and flash choice are
        // ignored.
        if (camera != null) return
        val opened = try {
            Camera.open(cameraId)
        } catch (e: RuntimeException) {
            throw IOException("Could not find requested camera.", e)
        } ?: throw IOException("Could not find requested camera.")
        val parameters = opened.parameters
        if (flashOn && parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
            parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        try {
            opened.parameters = parameters
            // The size is read back after the parameters are applied, and the frame callback
            // captures it once.
            val size = opened.parameters.previewSize
            opened.setDisplayOrientation(90)
            opened.setPreviewDisplay(holder)
            opened.setPreviewCallback { data, _ -> if (data != null) detector?.process(data, size.width, size.height) }
            opened.startPreview()
        } catch (e: Exception) {
            // On any setup failure the device is released before rethrowing, and camera stays
            // null.
            opened.release()
            throw e
        }
        camera = opened
    }

    fun stop() {
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun release() {
        stop()
        detector?.release()
        detector = null
    }
}
