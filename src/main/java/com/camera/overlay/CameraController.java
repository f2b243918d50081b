/*
 * Drives an android.hardware.Camera behind a CameraPreview added to a container layout: start
 * opens the camera chosen by the static cameraId and builds the preview, the preview's surface
 * callbacks start and stop streaming, and release tears everything down. A capture restarts the
 * preview, then decodes and compresses the JPEG bytes, mirrors front-camera shots and hands the
 * bitmap to the CameraCallback. An orientation listener keeps the output rotation in step with the
 * device. Flash mode and display orientation are kept in fields so applyPreviewSettings can
 * reapply them after switchCamera reopens a device.
 */
package com.camera.overlay;

import resources.StringIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorbedex.dorbedex.Id123Application;
import com.utilities.ImageCorrectOrientationCompressBitmap;
import com.utilities.Utils;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class CameraController {
    /**
     * Null until start opens a device and again after release; methods check it before using it.
     */
    private Camera camera;
    /**
     * Set only after startPreview returns and cleared only after stopPreview returns, so each
     * start or stop runs once per transition and takePicture only fires while streaming.
     */
    private boolean previewing;
    private CameraPreview previewView;
    /**
     * -1 means no orientation has been computed yet, and applyPreviewSettings then leaves the
     * camera's display orientation untouched.
     */
    private int displayOrientation;
    private final RelativeLayout.LayoutParams layoutParams;
    private final Camera.PictureCallback pictureCallback;
    private final CameraCallback callback;
    private final RelativeLayout container;
    private final Context context;
    /**
     * Last flash mode applied or read; applyPreviewSettings reapplies it, and toggleFlashMode uses
     * it to choose the next mode.
     */
    private String flashMode;
    /**
     * Latest surface size from onSurfaceChanged, passed back to the preview after a camera switch.
     */
    private int previewWidth;
    private int previewHeight;

    CameraController(Context context, CameraCallback callback, RelativeLayout container) {
        this.previewing = false;
        this.previewView = null;
        this.displayOrientation = -1;
        this.flashMode = null;
        this.layoutParams = null;
        this.pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] pictureData, Camera camera) {
                // The camera stops its preview after a capture, so it is restarted here.
                CameraController.this.previewing = false;
                startPreviewSafely();
                try {
                    ImageCorrectOrientationCompressBitmap imageCorrectOrientationCompressBitmap = new ImageCorrectOrientationCompressBitmap();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    // cameraId is read when the callback runs, so the facing check uses whichever
                    // camera is selected at that moment.
                    Camera.getCameraInfo(CameraController.cameraId, cameraInfo);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPurgeable = true;
                    // The decoded bitmap goes through the shared compression helper before any
                    // mirroring.
                    Bitmap compressBitmapForCaptureImageX = Utils.getCompressBitmapForCaptureImage(BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length, options));
                    // Front-camera captures are passed through the mirror helper before delivery.
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        compressBitmapForCaptureImageX = imageCorrectOrientationCompressBitmap.getMirrorEffectBitmap(compressBitmapForCaptureImageX);
                    }
                    callback.onPictureCaptured(compressBitmapForCaptureImageX);
                } catch (Exception e) {
                    // Decode, mirror or callback failures are only logged; by this point the
                    // preview has already been restarted.
                    Timber.e(e);
                }
            }
        };
        this.context = context;
        this.callback = callback;
        this.container = container;
        this.orientationEventListener = new OrientationEventListener(context, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    // -1 is ORIENTATION_UNKNOWN, reported when the device lies close to flat;
                    // events before start or after release are also ignored.
                    if (orientation == -1 || CameraController.this.camera == null) {
                        return;
                    }
                    Camera.Parameters cameraParameters = CameraController.this.camera.getParameters();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(CameraController.cameraId, cameraInfo);
                    // Rounds to the nearest multiple of 90: 44 gives 0, 46 gives 90, and 350 gives
                    // 360, which the later % 360 folds to 0.
                    int rotationAngle = ((orientation + 45) / 90) * 90;
                    // Front sensors subtract the device angle and back sensors add it; for
                    // example, a back sensor at 90 with the device at 270 gives (90+270)%360 = 0,
                    // and a front sensor at 270 with the device at 90 gives (270-90+360)%360 =
                    // 180.
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        cameraParameters.setRotation(((cameraInfo.orientation - rotationAngle) + 360) % 360);
                    } else {
                        cameraParameters.setRotation((cameraInfo.orientation + rotationAngle) % 360);
                    }
                    if (CameraController.this.camera == null) {
                        return;
                    }
                    CameraController.this.camera.setParameters(cameraParameters);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        };
        // Surface events from CameraPreview: streaming starts once a surface exists and stops when
        // it is destroyed, size changes are only recorded, and the show and hide events do
        // nothing.
        this.listener = new PreviewCallbacks() {
            @Override
            public void onPreviewShown() {
            }

            @Override
            public void onPreviewHidden() {
            }

            @Override
            public void onSurfaceCreated() {
                startPreviewSafely();
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                CameraController.this.previewWidth = width;
                CameraController.this.previewHeight = height;
            }

            @Override
            public void onSurfaceDestroyed() {
                stopPreviewSafely();
            }
        };
    }

    /**
     * Opens the device at the static cameraId and returns null instead of throwing when
     * Camera.open fails, for example because the id does not exist or the device is in use.
     */
    private Camera openCamera() {
        Camera camera = null;
        try {
            return Camera.open(cameraId);
        } catch (Exception e) {
            Timber.e(e);
            return camera;
        }
    }

    /**
     * Reapplies the stored state to a newly opened camera: layout params, flash mode, display
     * orientation and then focus mode; start and switchCamera call it once the preview exists.
     */
    private void applyPreviewSettings() {
        RelativeLayout.LayoutParams layoutParams = this.layoutParams;
        if (layoutParams != null) {
            this.previewView.setLayoutParams(layoutParams);
        }
        String str = this.flashMode;
        if (str != null) {
            setFlashMode(str);
        }
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }
        int i = this.displayOrientation;
        if (-1 != i) {
            camera.setDisplayOrientation(i);
        }
        updateFocusMode();
    }

    /**
     * Prefers continuous-picture, falls back to auto, and otherwise leaves the focus mode as it
     * is; the parameters are written back in every case.
     */
    private void updateFocusMode() {
        Camera camera = this.camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters cameraParameters = camera.getParameters();
        List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
        if (supportedFocusModes.contains("continuous-picture")) {
            cameraParameters.setFocusMode("continuous-picture");
        } else if (supportedFocusModes.contains("auto")) {
            cameraParameters.setFocusMode("auto");
        }
        this.camera.setParameters(cameraParameters);
    }

    /**
     * Does nothing without a camera or while already streaming; if startPreview throws, previewing
     * stays false so a later call can try again.
     */
    private void startPreviewSafely() {
        Camera camera = this.camera;
        if (camera == null || this.previewing) {
            return;
        }
        try {
            camera.startPreview();
            this.previewing = true;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Counterpart of startPreviewSafely; a failed stopPreview leaves previewing true.
     */
    private void stopPreviewSafely() {
        Camera camera = this.camera;
        if (camera == null || !this.previewing) {
            return;
        }
        try {
            camera.stopPreview();
            this.previewing = false;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The JPEG result arrives in pictureCallback, and an exception from the capture request is
     * logged rather than thrown.
     */
    public void takePicture() {
        try {
            Camera camera = this.camera;
            if (camera != null && this.previewing) {
                camera.takePicture(null, null, this.pictureCallback);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Flips the static cameraId between 0 and 1, releases the current device and opens the other
     * one; if that fails it flips back and reopens the original, and calls onCameraError only when
     * both opens fail. The new device is then bound to the same preview surface, resized from the
     * stored surface dimensions and restarted.
     */
    public void switchCamera() {
        if (this.camera == null) {
            return;
        }
        cameraId = cameraId == 0 ? 1 : 0;
        stopPreviewSafely();
        // Released before the next open so that the fallback can reopen this same id.
        this.camera.release();
        this.previewView.clearCamera();
        this.camera = null;
        Camera camera = openCamera();
        if (camera == null) {
            // The other camera could not be opened, so the previous id is reopened.
            cameraId = cameraId == 0 ? 1 : 0;
            camera = openCamera();
            if (camera == null) {
                this.callback.onCameraError();
                return;
            }
        }
        this.camera = camera;
        this.previewView.setCamera(camera);
        try {
            this.camera.setPreviewDisplay(this.previewView.getHolder());
        } catch (IOException e) {
            Timber.e(e);
        }
        // Recomputed because the newly opened camera may offer different sizes.
        this.previewView.setAspectRatio(getPreviewAspectRatio());
        applyPreviewSettings();
        this.previewView.updateSize(this.previewWidth, this.previewHeight);
        startPreviewSafely();
    }

    /**
     * Reads the live mode from the device and also stores it in flashMode for toggleFlashMode and
     * applyPreviewSettings; with no camera it returns null and keeps the stored value.
     */
    public String getFlashMode() {
        Camera camera = this.camera;
        if (camera == null) {
            return null;
        }
        String flashMode = camera.getParameters().getFlashMode();
        this.flashMode = flashMode;
        return flashMode;
    }

    /**
     * Without a camera the result defaults to 4:3. For example, picture sizes up to 16:9 (1.78,
     * capped to 1.33) and preview sizes up to 1.25 give 1.25. An empty size list leaves its ratio
     * at 0.0, which then becomes the result.
     */
    public double getPreviewAspectRatio() {
        Camera camera = this.camera;
        if (camera == null) {
            return 1.3333333333333333d;
        }
        Camera.Parameters cameraParameters = camera.getParameters();
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        List<Camera.Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
        // Widest supported ratio of each list, capped at 4:3; the smaller of the two wins.
        double maxPictureRatio = 0.0d;
        for (Camera.Size size : supportedPictureSizes) {
            double ratio = ((double) size.width) / ((double) size.height);
            if (ratio > maxPictureRatio) {
                maxPictureRatio = ratio;
            }
        }
        if (maxPictureRatio > 1.3333333333333333d) {
            maxPictureRatio = 1.3333333333333333d;
        }
        double maxPreviewRatio = 0.0d;
        for (Camera.Size size : supportedPreviewSizes) {
            double ratio = ((double) size.width) / ((double) size.height);
            if (ratio > maxPreviewRatio) {
                maxPreviewRatio = ratio;
            }
        }
        if (maxPreviewRatio > 1.3333333333333333d) {
            maxPreviewRatio = 1.3333333333333333d;
        }
        return maxPreviewRatio > maxPictureRatio ? maxPictureRatio : maxPreviewRatio;
    }

    /**
     * Static, so the selected camera outlives a controller instance and is read by the capture and
     * orientation callbacks.
     */
    public static int cameraId = 0;
    private final PreviewCallbacks listener;
    private final OrientationEventListener orientationEventListener;
    /**
     * Reports onCameraUnavailable only when the device has exactly one camera; a device with no
     * camera is not reported here.
     */
    public void notifyIfSingleCamera() {
        if (Camera.getNumberOfCameras() == 1) {
            this.callback.onCameraUnavailable();
        }
    }

    /**
     * Disables orientation tracking first, then detaches the camera from the preview, stops
     * streaming, frees the device and removes the preview view; a repeated call only disables the
     * listener, because camera is null by then.
     */
    public void release() {
        this.orientationEventListener.disable();
        if (this.camera == null) {
            return;
        }
        this.previewView.clearCamera();
        stopPreviewSafely();
        this.camera.release();
        this.camera = null;
        this.container.removeView(this.previewView);
        this.previewView = null;
    }

    /**
     * On open failure it shows a centred short toast using the application instance, calls
     * onCameraError and leaves previewView null. On success the preview is built with the current
     * aspect ratio, added on top of the container, and streaming begins later, when
     * onSurfaceCreated fires.
     */
    public void start() {
        Camera cameraOpenCamera = openCamera();
        this.camera = cameraOpenCamera;
        if (cameraOpenCamera == null) {
            Toast toastMakeText = Toast.makeText(Id123Application.Companion.getInstance(), Id123Application.Companion.getInstance().getResources().getString(StringIds.camera_open_failed), Toast.LENGTH_SHORT);
            toastMakeText.setGravity(Gravity.CENTER, 0, 0);
            toastMakeText.show();
            this.callback.onCameraError();
            return;
        }
        this.previewView = new CameraPreview(this.context, cameraOpenCamera, this.listener, getPreviewAspectRatio());
        this.container.addView(this.previewView);
        this.previewView.setZOrderOnTop(true);
        this.previewView.setZOrderMediaOverlay(true);
        applyPreviewSettings();
        this.orientationEventListener.enable();
    }

    /**
     * Converts the display rotation codes 0 to 3 into 0, 90, 180 or 270 degrees and combines them
     * with the sensor orientation. Front: (360 - (sensor + degrees) % 360) % 360, so a sensor at
     * 270 with the display at 90 gives 0. Back: (sensor - degrees + 360) % 360, so a sensor at 90
     * with the display at 0 gives 90. The result is stored so applyPreviewSettings can reapply it
     * after a switch.
     */
    public void updateDisplayOrientation(Activity activity1) {
        Camera localCamera = this.camera;
        if (localCamera == null) {
            return;
        }
        Camera.CameraInfo localCameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, localCameraInfo);
        int orientation = activity1.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        if (orientation != 0) {
            if (orientation == 1) {
                degrees = 90;
            } else if (orientation == 2) {
                degrees = 180;
            } else if (orientation == 3) {
                degrees = 270;
            }
        }
        this.displayOrientation = localCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - ((localCameraInfo.orientation + degrees) % 360)) % 360 : ((localCameraInfo.orientation - degrees) + 360) % 360;
        Camera localCamera1 = this.camera;
        if (localCamera1 != null) {
            localCamera1.setDisplayOrientation(this.displayOrientation);
        }
    }

    /**
     * Reports flash support on every call that has an open camera, with a null list of supported
     * modes meaning no flash; a mode missing from that list is ignored and the stored flashMode is
     * left unchanged.
     */
    public void setFlashMode(String flashMode) {
        try {
            Camera localCamera1 = this.camera;
            if (localCamera1 == null) {
                return;
            }
            Camera.Parameters cameraParameters = localCamera1.getParameters();
            List<String> flashModes = cameraParameters.getSupportedFlashModes();
            if (flashModes == null) {
                this.callback.onFlashSupportChanged(false);
            } else {
                this.callback.onFlashSupportChanged(true);
                if (flashModes.contains(flashMode)) {
                    this.flashMode = flashMode;
                    cameraParameters.setFlashMode(flashMode);
                    this.callback.onFlashModeChanged(flashMode);
                    this.camera.setParameters(cameraParameters);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Cycles auto to on to off based on the stored flashMode, and falls back to auto when the next
     * mode is unsupported or the stored mode is null or anything else; for example, a stored mode
     * of on with off unsupported selects auto, and nothing changes when auto is unsupported too.
     */
    public void toggleFlashMode() {
        try {
            Camera camera = this.camera;
            if (camera == null) {
                return;
            }
            List<String> flashModes = camera.getParameters().getSupportedFlashModes();
            if (flashModes == null) {
                this.callback.onFlashSupportChanged(false);
                return;
            }
            this.callback.onFlashSupportChanged(true);
            if (Camera.Parameters.FLASH_MODE_AUTO.equals(this.flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            } else if (Camera.Parameters.FLASH_MODE_ON.equals(this.flashMode) && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Implemented by the controller's listener field, where only the three surface events have
     * behaviour.
     */
    public interface PreviewCallbacks {
        void onPreviewHidden();

        void onPreviewShown();

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }

    /**
     * Events sent to the owner: open failures, single-camera devices, flash support and mode
     * changes, and captured bitmaps.
     */
    public interface CameraCallback {
        void onCameraError();

        void onCameraUnavailable();

        void onFlashModeChanged(String str);

        void onFlashSupportChanged(boolean z);

        void onPictureCaptured(Bitmap bitmap);
    }
}
