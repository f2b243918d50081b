/*
 * Runs a full-screen camera screen that returns a captured photo to its caller through AppState.
 * The view setup runs only after the camera permission dialog is allowed; it wires the capture,
 * flip, flash and back buttons and creates a CameraController bound to the preview layout. Resume
 * and configuration changes restart the preview, and pause releases the controller. A picture
 * arrives in CaptureListener and is rotated on an IO coroutine according to display rotation,
 * screen diagonal and device model. It is then compressed on the main thread and stored in
 * AppState before the activity returns RESULT_OK. Permission results for codes 8 (camera) and 7
 * (storage) either proceed, ask again or send the user to the app settings.
 */
package com.camera.overlay

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorbedex.dorbedex.AppState
import com.zenmedex.model.Organization
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.IDialogPermissionListener
import com.utilities.LocaleManager
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.window.layout.WindowMetricsCalculator
import app.resources2.DrawableIds
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds
import screen.ScreenSize
import timber.log.Timber
import java.util.Locale
import kotlin.math.sqrt
import kotlin.system.exitProcess

class CameraOverlayActivity : AppCompatActivity() {
    /**
     * Assigned only in initViews. setupCameraPreview and onPause check isInitialized first, while
     * the button listeners exist only after initViews and so can use it directly.
     */
    internal lateinit var camUtils: CameraController
    internal lateinit var cameraFlash: ImageView
    internal lateinit var flipCamera: ImageView
    internal lateinit var parentView: LinearLayout
    /**
     * Holds the raw picture first, then is replaced by the compressed, rotated bitmap in
     * saveProcessedImage.
     */
    private lateinit var capturedBitmap: Bitmap

    /**
     * Created anew for each capture in onPictureCaptured. It is dismissed in saveProcessedImage on
     * success, or in the coroutine's catch block if rotation fails.
     */
    internal lateinit var progressDialog: ProgressDialogFragment
    private var previewLayoutParams: RelativeLayout.LayoutParams? = null

    private val onFlashClick = View.OnClickListener {
        camUtils.toggleFlashMode()
    }

    /**
     * After a switch, the display orientation and layout are recomputed from the new camera's
     * preview ratio. The description is chosen by comparing CameraController.cameraId with
     * CAMERA_FACING_FRONT. Exceptions are only logged, so a failed switch leaves the previous
     * icons and layout in place.
     */
    private val onFlip = View.OnClickListener {
        try {
            camUtils.switchCamera()
            camUtils.updateDisplayOrientation(this@CameraOverlayActivity)
            val screenSize: ScreenSize = computeScreenSize(screenOrientation, camUtils.getPreviewAspectRatio())
            this@CameraOverlayActivity.applyScreenLayout(screenSize)
            flipCamera.contentDescription = if (CameraController.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                this@CameraOverlayActivity.getString(StringIds2.frontCameraDescription)
            } else this@CameraOverlayActivity.getString(StringIds2.backCameraDescription)
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Codes 8 and 7 match the AskPermission calls for camera and storage; any other request code
     * is ignored here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            8 -> {

                this.checkCameraPermissions(permissions)
            }
            7 -> {


                this.checkStoragePermissions(permissions)
            }
        }
    }

    /**
     * Refreshes the stored orientation and the layout through setupCameraPreview, which returns
     * early if the camera controller has not been created yet.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        this.setupCameraPreview()
    }

    private val cameraCallback = CaptureListener()

    /**
     * A single instance, cameraCallback, is handed to the CameraController in initViews, so every
     * camera event for this screen lands here.
     */
    inner class CaptureListener : CameraController.CameraCallback {

        // The mode is compared case-insensitively: "auto" and "on" get their own description and
        // icon, and any other string, "off" included, falls through to the off variants.
        override fun onFlashModeChanged(flashMode: String) {
            cameraFlash.contentDescription = if (flashMode.lowercase(Locale.getDefault()) == "auto") {
                getString(StringIds2.flashAutoDescription)
            } else if (flashMode.lowercase(Locale.getDefault()) == "on") {
                getString(StringIds2.flashOnDescription)

            } else this@CameraOverlayActivity.getString(StringIds2.flashOffDescription)

            cameraFlash.setImageResource(if (flashMode.lowercase(Locale.getDefault()) == "auto") {
                DrawableIds.flashAuto
            } else if (flashMode.lowercase(Locale.getDefault()) == "on") {
                DrawableIds.flashOn
            } else DrawableIds.flashOff)
        }

        override fun onFlashSupportChanged(status: Boolean) {}

        override fun onCameraUnavailable() {
            // With a single camera there is nothing to flip to.
            flipCamera.visibility = View.GONE
        }

        override fun onCameraError() {
        }

        // The raw, unrotated bitmap is put into AppState.leftBitmap at once. Rotation runs on
        // Dispatchers.IO, and saving switches back to Main because it dismisses the dialog, sets
        // the result and finishes the activity.
        override fun onPictureCaptured(mBitmap: Bitmap) {
            capturedBitmap=mBitmap
            val appState=AppState.getInstance()!!
            appState.leftBitmap=capturedBitmap
            progressDialog =ProgressDialogFragment()
            progressDialog.show(supportFragmentManager, "ProgressDialogFragment")


            CoroutineScope(Dispatchers.IO).launch {
                try {

                    val processedBitmap = computeRotatedBitmap(mBitmap)


                    withContext(Dispatchers.Main) {

                        saveProcessedImage(processedBitmap)
                    }

                } catch (e: Exception) {
                    Timber.tag("CameraOverlayActivity").e(e)
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                    }
                }
            }



        }




        // Starts from the display rotation in degrees and then lets the physical screen size
        // override it. For example, a 1080x2400 window at 420 dpi measures about 2.57 by 5.71
        // inches, a diagonal near 6.27. A landscape bitmap (width greater than height) therefore
        // gets 90 degrees whatever the display rotation is.
        private fun computeRotatedBitmap(mBitmap: Bitmap): Bitmap {

            val screenInfo = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this@CameraOverlayActivity)

            var orientation = 0
            // The default of 90 feeds the rule for screens of 4 inches or more; the Chromebook
            // branch replaces it.
            var nOrientAngle = 90

            when (windowManager.defaultDisplay.rotation) {
                Surface.ROTATION_0 -> orientation = 0
                Surface.ROTATION_90 -> orientation = 90
                Surface.ROTATION_180 -> orientation = 180
                Surface.ROTATION_270 -> orientation = 270
            }
            val densityDpi = resources.displayMetrics.densityDpi.toFloat()
            val widthInches = screenInfo.bounds.width() / densityDpi
            val heightInches = screenInfo.bounds.height() / densityDpi
            val diagonalInches = sqrt((widthInches * widthInches + heightInches * heightInches).toDouble())
            if (diagonalInches >= 4 && mBitmap.width > mBitmap.height) {
                orientation =nOrientAngle
            }

            // On Chromebooks only screens of 9 inches or more with a landscape bitmap get 90
            // degrees. Every other case returns early, so the model-specific flips below are
            // skipped as well.
            if (Utils.getDeviceName().contains("Chromebook")) {
                nOrientAngle = if (diagonalInches >= 9 && mBitmap.width > mBitmap.height) 90 else 0
                if (nOrientAngle == 0) {
                    // The bitmap is returned as it is, neither rotated nor rescaled.
                    return mBitmap
                }

                orientation = nOrientAngle
            }

            // Flips the angle by 180 for these model-name matches, for example 90 becomes 270 and
            // 270 becomes 90. The check is a substring test, so any model name containing "nexus
            // 5" or "nexus 6" matches. The cameraId condition is 0 for the first model and 1 for
            // the second.
            if(Build.MODEL.lowercase(Locale.getDefault()).contains("nexus 5")){
                if(CameraController.cameraId==0)
                    orientation=(if(orientation<180) orientation+180 else orientation-180)
            }
            if(Build.MODEL.lowercase(Locale.getDefault()).contains("nexus 6")){
                if(CameraController.cameraId==1)
                    orientation=(if(orientation<180) orientation+180 else orientation-180)
            }

            val matrix = Matrix().apply { postRotate(orientation.toFloat()) }

            // Filtering is on, and the new bitmap takes the rotated dimensions, so a 90 or 270
            // degree turn swaps width and height.
            return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.width, mBitmap.height, matrix, true)
        }


        // The compressed bitmap becomes both the profile and the right image, and a 1:1 resized
        // copy becomes the overlay, while leftBitmap keeps the raw capture set earlier. The result
        // Intent carries no data, so callers must read the images from AppState.
        private fun saveProcessedImage(processedBitmap: Bitmap) {
            capturedBitmap = Utils.getCompressBitmapForCaptureImage(processedBitmap)

            // Logging image dimensions
            val imageHeight = capturedBitmap.height
            Utils.printLog("Image Measurement", "Width:- ${capturedBitmap.width}\nHeight:- $imageHeight")

            try {

                progressDialog.dismiss()

                val appState = AppState.getInstance()!!

                appState.profileBitmap = capturedBitmap
                appState.rightBitmap = capturedBitmap
                appState.overlayBitmap = UtilsNew.resizeBitmapToAspectRatio(capturedBitmap, "1:1")

                setResult(Activity.RESULT_OK, Intent())


                // Finish the activity and reset orientation
                this@CameraOverlayActivity.finish()
                this@CameraOverlayActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            } catch (e: Exception) {
                // Log the exception using Timber
                Timber.tag("CameraOverlayActivity").e(e)
            }

        }


    }


    /**
     * Disables the button for 1000 ms so that rapid taps cannot start several captures at once.
     * Exceptions from the capture call are logged and the screen stays open.
     */
    private val onCaptureClick: (ImageView, CameraOverlayActivity, View) -> Unit = { view: ImageView, activity: CameraOverlayActivity, _: View ->
        view.isEnabled = false
        Handler().postDelayed({ view.isEnabled = true }, 1000)
        try {

            activity.captureImage()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Delegates to the activity's onBackPressed, which also requests portrait orientation.
     */
    private val onBackPress: ((Activity, View) -> Unit) = { activity: Activity, _: View ->

        activity.onBackPressed()
    }

    /**
     * requestWindowFeature is called before super.onCreate and before any content view, because
     * window features must be requested before content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The view setup, including creation of camUtils, runs only from this allow callback;
        // until then camUtils and parentView are unset, so setupCameraPreview and onPause skip the
        // camera.
        AskPermission(Constants.cameraPermissionsRequired, 8, this, false,
         
            getString(StringIds2.cameraPermissionTitle), getString(StringIds2.cameraPermissionMessage),object :
                IDialogPermissionListener {
                override fun onDialogAllowPressed() {
                    this@CameraOverlayActivity.initViews()

                }

                override fun onDialogDenyPressed() {

                }
            })


        // The instructions dialog is shown right away, whatever the permission outcome.
        this.showInstructionsDialog(this)

    }

    /**
     * On first launch, before the permission dialog is allowed, setupCameraPreview returns without
     * touching the camera.
     */
    override fun onResume() {
        super.onResume()
        setupCameraPreview()


    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }


    /**
     * If releasing the camera throws, the activity finishes and the whole process exits.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (::camUtils.isInitialized) camUtils.release()
        } catch (e: Exception) {
            Timber.d(e)
            finish()
            exitProcess(0)
        }

    }



    /**
     * Lays out the screen before the camera starts, so the first sizing uses a 4:3 ratio (1.3333).
     * The real preview ratio is applied later in setupCameraPreview. The flip button is hidden on
     * Chromebooks.
     */
    private fun initViews() {
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
        // Hide the ActionBar
        actionBar?.hide()
        Utils.setWindowFlags(this)

        this.setContentView(ValueIds.activityCameraOverlay)

        val cameraCapture = findViewById<ImageView>(ResourceIds.cameraCapture)
        cameraCapture.visibility = View.VISIBLE
        cameraCapture.setOnClickListener { onCaptureClick(cameraCapture, this@CameraOverlayActivity, it) }

        flipCamera = this.findViewById(ResourceIds.flipCamera)
        if (Utils.getDeviceName().contains("Chromebook"))
            flipCamera.visibility = View.GONE
        else
            flipCamera.visibility = View.VISIBLE
        flipCamera.setOnClickListener(onFlip)


        cameraFlash = this.findViewById(ResourceIds.cameraFlash)
        cameraFlash.visibility = View.VISIBLE
        cameraFlash.setOnClickListener(onFlashClick)


        // Stored in the companion so that onFlip, which has no configuration argument, can reuse
        // the last orientation.
        screenOrientation = resources.configuration.orientation
        val screenSize: ScreenSize = computeScreenSize(screenOrientation, 1.3333333333333333)
        applyScreenLayout(screenSize)

        val relativeLayout:RelativeLayout=findViewById(ResourceIds.cameraPreview)
        relativeLayout.visibility=View.VISIBLE

        // Created with the application context and the preview RelativeLayout.
        camUtils = CameraController(applicationContext, cameraCallback, findViewById(ResourceIds.cameraPreview))

        val parentView: LinearLayout = findViewById(ResourceIds.parentView)
        val params = LinearLayout.LayoutParams(screenSize.width,
                screenSize.height)

        params.gravity = Gravity.CENTER
        parentView.layoutParams = params

        parentView.gravity = Gravity.CENTER
        this.parentView = parentView
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val backbutton: ImageView = this.findViewById(ResourceIds.backButton)

        backbutton.setOnClickListener { onBackPress(this@CameraOverlayActivity, it) }
        // Must stay after flipCamera is assigned, because onCameraUnavailable writes to that
        // lateinit field if it is called back.
        camUtils.notifyIfSingleCamera()


    }

    /**
     * Order matters. The orientation is refreshed before the guard, the camera is started before
     * asking it for its preview ratio, and the flash mode and display orientation are reapplied
     * after start. The parent view is then sized with the fixed 4:3 ratio.
     */
    private fun setupCameraPreview() {

        try {


            screenOrientation = resources.configuration.orientation
            if (!::camUtils.isInitialized) return
            camUtils.start()
            this@CameraOverlayActivity.applyScreenLayout(computeScreenSize(screenOrientation, camUtils.getPreviewAspectRatio()))
            // Reads the current flash mode and sets it again when it is not null.
            camUtils.getFlashMode()?.let { camUtils.setFlashMode(it) }
            camUtils.updateDisplayOrientation(this@CameraOverlayActivity)


            val screenSize: ScreenSize = computeScreenSize(screenOrientation, 1.3333333333333333)

            val params = LinearLayout.LayoutParams(screenSize.width,
                    screenSize.height)
            params.gravity = Gravity.CENTER
            parentView.layoutParams = params
        } catch (e: Exception) {
            Timber.d(e)
            finish()
            // Any failure while opening or starting the camera ends the process.
            exitProcess(0)
        }
    }

    /**
     * Compares the given ratio with a 4:3 reference sized for the same orientation. On a 1080x2400
     * portrait display the reference is 1080x1440. A 1.0 ratio gives 1080x1080, which is narrower,
     * so the width stays 1080, the height becomes 1080 and the top margin is 1440 - 1080 = 360. A
     * null size leaves previewLayoutParams unchanged.
     */
    private fun applyScreenLayout(screenSize: ScreenSize?) {
        if (screenSize != null) {
            var l = 0
            var b = 0
            var height = screenSize.height
            var width = screenSize.width
            val screenRatio = computeScreenSize(screenSize.orientation, 1.3333333333333333)

            if (screenSize.aspectRatio < screenRatio.aspectRatio) {
                width = screenRatio.width
                height = (screenSize.aspectRatio * width).toInt()
                b = screenRatio.height - height
            }

            this@CameraOverlayActivity.previewLayoutParams = RelativeLayout.LayoutParams(width, height)

            this@CameraOverlayActivity.previewLayoutParams!!.addRule(RelativeLayout.CENTER_IN_PARENT)
            this@CameraOverlayActivity.previewLayoutParams!!.setMargins(0, b, 0, l)
        }
    }


    /**
     * Any permission for which a rationale can be shown clears granted and moves on. The first one
     * that is denied without a rationale counts as permanently denied and stops the loop.
     * Otherwise granted is set. An empty array leaves both flags false and leads to a new request.
     */
    private fun checkCameraPermissions(permissions: Array<String>) {

        var granted = false
        var permissionIsPermanentlyDenied = false

        for (permission in permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@CameraOverlayActivity, permission)) {
                granted = false
                continue
            }
            if (ContextCompat.checkSelfPermission(this,
                            permission) != PackageManager.PERMISSION_GRANTED) {
                permissionIsPermanentlyDenied = true
                break
            }
            granted = true
        }


        when {
            granted -> this.setupCameraPreview()
            permissionIsPermanentlyDenied -> showPermissionDeniedDialog(StringIds2.cameraPermissionTitle, StringIds2.cameraPermissionMessage)
            else -> requestCameraPermission()
        }

    }

    /**
     * Asks again under code 8; allowing goes straight to setupCameraPreview.
     */
    private fun requestCameraPermission() {
        AskPermission(Constants.cameraPermissionsRequired, 8, this, true,
         
            getString(StringIds2.cameraPermissionTitle), getString(StringIds2.cameraPermissionMessage), object :
                IDialogPermissionListener {
                override fun onDialogAllowPressed() {
                    setupCameraPreview()

                }

                override fun onDialogDenyPressed() {

                }
            })
    }

    /**
     * Uses the same loop rules as checkCameraPermissions. Success chains into the camera
     * permission, so in this flow storage is asked for before camera.
     */
    private fun checkStoragePermissions(permissions: Array<String>) {
        var allow = false
        var notGranted = false

        for (permission in permissions) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this@CameraOverlayActivity, permission)) {
                allow = false
                continue
            }
            if (ContextCompat.checkSelfPermission(this,
                            permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted = true
                break
            }
            allow = true

        }

        if (allow) {
            askCameraPermission()
        } else if (notGranted) {
            showPermissionDeniedDialog(StringIds2.storagePermissionTitle, StringIds2.storagePermissionMessage)
        } else requestStoragePermission()
    }

    /**
     * From API 33 (TIRAMISU) a separate permission list is requested. Both branches use code 7 and
     * chain into the camera permission when allowed.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AskPermission(Constants.storagePermissionsRequiredforapi33, 7, this, true,
             
                getString(StringIds2.storagePermissionTitle), getString(StringIds2.storagePermissionMessage), object :
                    IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        askCameraPermission()

                    }

                    override fun onDialogDenyPressed() {

                    }
                })
        } else {
            AskPermission(Constants.storagePermissionsRequired, 7, this, true,
             
                getString(StringIds2.storagePermissionTitle), getString(StringIds2.storagePermissionMessage), object :
                    IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        askCameraPermission()

                    }

                    override fun onDialogDenyPressed() {

                    }
                })
        }
    }

    /**
     * OK opens this app's system details page through a "package:" URI in a new task and finishes
     * this activity. Cancel does nothing, so the screen stays open without a camera.
     */
    private fun showPermissionDeniedDialog(title: Int, message: Int) {
        DialogBox(this, getString(title), getString(message), getString(StringIds2.okButton),
         
            getString(StringIds2.cancelButton), object : IDialogBoxListener {
                override fun onDialogOkPressed() {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()))
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }

                override fun onDialogCancelPressed() {}

                override fun getInputData(input: CharSequence) {}

                override fun getListSelectData(selectIndex: Int, selectData: String, selectDataUrl: String, organization: Organization) {}
            })
    }

    private fun askCameraPermission() {
        AskPermission(Constants.cameraPermissionsRequired, 8, this, false,
         
            getString(StringIds2.cameraPermissionTitle), getString(StringIds2.cameraPermissionMessage),object :
                IDialogPermissionListener {
                override fun onDialogAllowPressed() {
                    setupCameraPreview()


                }

                override fun onDialogDenyPressed() {

                }
            })
    }

    /**
     * The base context is wrapped with the saved language before super, so every getString in this
     * activity resolves in that locale.
     */
    override fun attachBaseContext(base: Context) {
        val newBase = LocaleManager.updateResources(base, LocaleManager.getLanguage(base))
        super.attachBaseContext(newBase)
    }


    /**
     * Works from the display size in pixels. In portrait the longer side ends up in width1, and
     * the result puts the short side in width and the short side times the ratio in height. For
     * example, 1080x2400 with 4:3 gives width 1080 and height 1440. If the ratio is at least long
     * over short, height takes the long side and width becomes long divided by the ratio. The
     * requested ratio is stored unchanged in the result.
     */
    private fun computeScreenSize(orientation: Int, aspectRatio: Double): ScreenSize {
        val defaultDisplay = windowManager.defaultDisplay
        val screenSize = ScreenSize()
        val point = Point()
        defaultDisplay.getSize(point)
        var width1 = point.x
        var height1= point.y
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (width1 < height1) {

                val temp = height1
                height1 = width1
                width1 = temp

            }

            // For example, 2400x1080 (ratio 2.22) with a 4:3 ratio gives height 1080 and width
            // 1440, which fits the display.
            if (aspectRatio >= width1.toDouble() / height1.toDouble()) {
                screenSize.width = width1
                screenSize.height = (width1.toDouble() / aspectRatio).toInt()
            } else {
                screenSize.height = height1
                screenSize.width = (height1.toDouble() * aspectRatio).toInt()
            }
            screenSize.orientation = Configuration.ORIENTATION_LANDSCAPE
        } else {
            if (width1 <= height1) {

                val temp = height1
                height1 = width1
                width1 = temp
            }
            if (aspectRatio >= width1.toDouble() / height1.toDouble()) {
                screenSize.height = width1
                screenSize.width = (width1.toDouble() / aspectRatio).toInt()
            } else {
                screenSize.width = height1
                screenSize.height = (height1.toDouble() * aspectRatio).toInt()
            }
            screenSize.orientation = Configuration.ORIENTATION_PORTRAIT
        }
        screenSize.aspectRatio = aspectRatio
        Timber.tag("screen aspect ratio h").i(":-%s", screenSize.height.toString())
        Timber.tag("screen aspect ratio w").i(":-%s", screenSize.width.toString())
        return screenSize
    }

    private fun captureImage() {
       
      camUtils.takePicture()

    }



    /**
     * setCancelable(false) later overrides the earlier true, so back presses and outside touches
     * do not close the dialog and only the dismiss text does. The transparent window background
     * lets the inflated layout's own shape show.
     */
    private fun showInstructionsDialog(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val inflater = LayoutInflater.from(context)

        val view: View = inflater.inflate(ValueIds.instructionsDialog, null, false)
        (view.findViewById<View>(ResourceIds.instructionsDismiss) as TextView).setOnClickListener {
            dialog.dismiss()
        }

        dialog.setContentView(view)

        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.show()
    }


    companion object {
        /**
         * Shared by every instance of the activity; it is refreshed from the configuration in
         * initViews and setupCameraPreview before it is used.
         */
        private var screenOrientation: Int = 0

    }


}
