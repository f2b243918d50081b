/*
 * The camera can be swapped or cleared while the surface exists; it is read only when the surface
 * is created. The size comes from updateSize when that was given, else from the parent's measure
 * spec. Height is then recomputed from width whenever a ratio is set.
 */
package com.camera.overlay;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import timber.log.Timber;

/**
 * Surface that shows the camera preview. It attaches the camera to its holder and reports the
 * surface's life to the controller, which starts and stops the preview. The view keeps the
 * preview's aspect ratio (long side / short side) across its width.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    private final CameraController.PreviewCallbacks callbacks;
    private double aspectRatio;
    private int fixedWidth;
    private int fixedHeight;

    public CameraPreview(Context context, Camera camera, CameraController.PreviewCallbacks callbacks, double aspectRatio) {
        super(context);
        this.camera = camera;
        this.callbacks = callbacks;
        this.aspectRatio = aspectRatio;
        getHolder().addCallback(this);
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void clearCamera() {
        this.camera = null;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    public void updateSize(int width, int height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size of zero or less counts as unset, so the spec size is used.
        int width = fixedWidth > 0 ? fixedWidth : MeasureSpec.getSize(widthMeasureSpec);
        int height = fixedHeight > 0 ? fixedHeight : MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio > 0 && width > 0) {
            // Height follows width and overrides any fixed height: a width of 1080 with ratio
            // 1.333 measures 1439 px tall after truncation.
            height = (int) (width * aspectRatio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            // A failed attach is only logged; the controller is still told the surface exists.
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        // Created and preview-shown are reported together in that order, as destroyed and
        // preview-hidden are below.
        callbacks.onSurfaceCreated();
        callbacks.onPreviewShown();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        callbacks.onSurfaceChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        callbacks.onSurfaceDestroyed();
        callbacks.onPreviewHidden();
    }
}
