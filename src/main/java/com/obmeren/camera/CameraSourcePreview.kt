/*
 * Keeps the camera source and whether its surface exists, so the source starts on whichever comes
 * last: start() when the surface is already there, or surfaceCreated() when start() came first. A
 * destroyed surface stops the source but keeps it, so a new surface starts it again with the
 * stored flash setting; release() frees it and forgets it.
 */
package com.obmeren.camera

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import camera.CameraSource
import timber.log.Timber
import java.io.IOException

/** Holds the surface the camera source draws on; starts the source once the surface exists. */
class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), SurfaceHolder.Callback {
    private val surfaceView = SurfaceView(context)
    private var cameraSource: CameraSource? = null
    private var flashOn = false
    private var surfaceAvailable = false

    init {
        surfaceView.holder.addCallback(this)
        // Index 0 puts the surface beneath any children added later.
        addView(surfaceView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    @Throws(IOException::class)
    fun start(cameraSource: CameraSource, overlay: GraphicOverlay?, flashOn: Boolean) {
        this.cameraSource = cameraSource
        this.flashOn = flashOn
        // Without a surface the source and flash setting are only stored.
        if (surfaceAvailable) cameraSource.start(surfaceView.holder, flashOn)
    }

    fun stop() {
        cameraSource?.stop()
    }

    fun release() {
        cameraSource?.release()
        cameraSource = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceAvailable = true
        try {
            // An IOException from starting is logged here, not passed on to whoever created the
            // surface.
            cameraSource?.start(holder, flashOn)
        } catch (e: IOException) {
            Timber.e(e)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceAvailable = false
        stop()
    }
}
