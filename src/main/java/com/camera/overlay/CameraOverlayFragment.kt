/*
 * Shows a camera preview with capture, flash and flip buttons, and hands a captured photo back to
 * the screen below it in the back stack. Once the camera permission is granted, setupViews wires
 * the buttons and builds the CameraController, and then initCamera starts it and sizes the
 * preview. That order is needed because the controller and the parent view are only assigned in
 * setupViews. A capture goes through the controller, which calls back into CameraCallbacks. There
 * the image is rotated on an IO coroutine, then compressed and stored in SettingsManager on the
 * main thread, and a CARD_PHOTO fragment result is set before the fragment pops itself.
 */
package com.camera.overlay

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.window.layout.WindowMetricsCalculator
import app.resources2.ResourceIds
import resources.StringIds
import resources.ViewIds
import app.ui.binding.GridItemBinding
import screen.ScreenSize
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.SettingsManager
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.IDialogPermissionListener
import com.utilities.ProgressDialogFragment
import com.utilities.Utils
import com.utilities.UtilsNew
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale

class CameraOverlayFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: GridItemBinding? = null
    private val binding: GridItemBinding get() = _binding!!
    /**
     * Refers to binding.imageThree and binding.imageTwo, assigned in setupViews; the callbacks use
     * them, so a callback arriving before setupViews would fail on these lateinit fields.
     */
    private lateinit var flipCamera: ImageView
    private lateinit var cameraFlash: ImageView
    private var previewLayoutParams: RelativeLayout.LayoutParams? = null
    private lateinit var parentView: LinearLayout
    /**
     * Holds the raw captured image first, and after saveBitmap the compressed one.
     */
    private lateinit var bitmap: Bitmap

    companion object {
        /**
         * Lives in the companion object, so every instance of the fragment shares it. setupViews
         * sets it and initCamera reads it.
         */
        private var orientation = 0
        fun newInstance() = CameraOverlayFragment().apply { arguments = Bundle() }
    }

    private val flashClickListener = View.OnClickListener { view -> onFlashClick(view) }
    private val flipClickListener = View.OnClickListener { view -> onFlipClick(view) }

    /**
     * An inner class, so the callbacks can reach the fragment's views, resources and fragment
     * managers.
     */
    private val cameraCallbacks = CameraCallbacks()

    private lateinit var mCamUtils: CameraController
    private lateinit var mProgressDialogBox: ProgressDialogFragment
    /**
     * Cancelled in onDestroyView; a new capture replaces the reference.
     */
    private var captureJob: Job? = null

    /**
     * Needs setupViews to have run first, because mCamUtils, parentView and orientation come from
     * there.
     */
    private fun initCamera() {
        try {
            mCamUtils.start()
            val aspectRatio = mCamUtils.getPreviewAspectRatio()
            applyPreviewLayout(computeScreenLayout(orientation, aspectRatio))
            // When the controller reports no flash mode, nothing is set.
            mCamUtils.getFlashMode()?.let { flashMode ->
                mCamUtils.setFlashMode(flashMode)
            }
            mCamUtils.updateDisplayOrientation(requireActivity())
            // Whatever ratio the preview has, the parent view itself is always sized for 4:3.
            val screenSize = computeScreenLayout(orientation, 4.0 / 3.0)
            val layoutParams = LinearLayout.LayoutParams(screenSize.width, screenSize.height).apply {
                gravity = Gravity.CENTER
            }
            parentView.layoutParams = layoutParams

        } catch (e: Exception) {
            Timber.d(e)
            // Any failure while opening or laying out the camera goes back to the previous screen.
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Runs only after the permission dialog is allowed, just before initCamera.
     */
    private fun setupViews() {
        binding.imageOne.apply {
            visibility = View.VISIBLE
            setOnClickListener { view ->
                this.isEnabled = false
                // The capture button stays disabled for 1000 ms after a tap, so repeated taps in
                // that time do not start another capture. Exceptions from the capture are only
                // logged.
                Handler().postDelayed({this.isEnabled = true}, 1000)
                try {
                    takePicture()
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }
        }

        val deviceName = Utils.getDeviceName()
        flipCamera = binding.imageThree
        cameraFlash = binding.imageTwo
        binding.imageThree.apply {
            // The flip button is hidden when the device name contains "Chromebook".
            visibility = if(deviceName.contains("Chromebook")) View.GONE else View.VISIBLE
            setOnClickListener(flipClickListener)
        }

        binding.imageTwo.apply {
            visibility = View.VISIBLE
            setOnClickListener(flashClickListener)
        }

        // The current configuration orientation is stored in the shared companion field before any
        // layout is computed.
        orientation = resources.configuration.orientation
        val screenSize = computeScreenLayout(orientation, 4.0 / 3.0)
        applyPreviewLayout(screenSize)

        requireView().findViewById<RelativeLayout>(ViewIds.relativeCameraImageLayout).visibility =
            View.VISIBLE
        // The controller gets the callbacks object and the relative layout that was just made
        // visible.
        mCamUtils = CameraController(
            requireContext(),
            cameraCallbacks,
            requireView().findViewById(ViewIds.relativeCameraImageLayout)
        )

        parentView = requireView().findViewById<LinearLayout>(ViewIds.parentView).apply {
            layoutParams = LinearLayout.LayoutParams(screenSize.width, screenSize.height).apply {
                gravity = Gravity.CENTER
            }
            gravity = Gravity.CENTER
        }
        val layoutParams = LinearLayout.LayoutParams(screenSize.width, screenSize.height).apply {
            gravity = Gravity.CENTER
        }
        parentView.layoutParams = layoutParams

        // The back icon pops this fragment without setting a result.
        binding.iconThree.setOnClickListener(::navigateBack)

        mCamUtils.notifyIfSingleCamera()
    }

    private fun navigateBack(view: View) {
        parentFragmentManager.popBackStack()
    }

    inner class CameraCallbacks : CameraController.CameraCallback {
        /**
         * The mode string is compared case-insensitively; any value other than "auto" or "on" gets
         * the flash-off description and icon.
         */
        override fun onFlashModeChanged(flashMode: String) {
            cameraFlash.apply {
                contentDescription = getString(
                    when (flashMode.lowercase(Locale.getDefault())) {
                        "auto" -> StringIds.IDS_CAM_FLASH_AUTO
                        "on" -> StringIds.IDS_CAM_FLASH_ON
                        else -> StringIds.IDS_CAM_FLASH_OFF
                    }
                )
                setImageResource(
                    when (flashMode.lowercase(Locale.getDefault())) {
                        "auto" -> ResourceIds.baseline_flash_auto_black_24
                        "on" -> ResourceIds.baseline_flash_on_black_24
                        else -> ResourceIds.baseline_flash_off_black_24
                    }
                )
            }
        }

        override fun onCameraError() {
        }

        override fun onCameraUnavailable() {
            // With a single camera there is nothing to flip to.
            flipCamera.visibility = View.GONE
        }

        override fun onFlashSupportChanged(success: Boolean) {
        }

        /**
         * The raw image is stored in SettingsManager before any processing. The progress dialog
         * shown here is dismissed by saveBitmap on success, or by the catch block if processing
         * throws.
         */
        override fun onPictureCaptured(mBitmap: Bitmap) {
            bitmap = mBitmap
            SettingsManager.getInstance()!!.setRawImage(bitmap)
            mProgressDialogBox = ProgressDialogFragment()
            mProgressDialogBox.show(childFragmentManager, "ProgressDialogFragment")
            // The coroutine scope is built here and is not tied to the fragment lifecycle; only
            // the onDestroyView cancel stops it.
            captureJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val processedBitmap = processBitmap(mBitmap)
                    withContext(Dispatchers.Main) {
                        saveBitmap(processedBitmap)
                    }
                } catch (e: Exception) {
                    timber.log.Timber.tag("CameraOverlayFragment").e(e)
                    withContext(Dispatchers.Main) {
                        mProgressDialogBox.dismiss()
                    }
                }
            }
        }

        // Rotates the captured image to match the display; on small Chromebook screens
        // it is left unrotated instead.
        private fun processBitmap(bitmap: Bitmap): Bitmap {
            // Starts from the display rotation: 90, 180 or 270 degrees, and 0 for anything else.
            var rotationAngle = 0
            val windowMetrics = WindowMetricsCalculator.getOrCreate()
                .computeCurrentWindowMetrics(requireContext())
            val display = requireActivity().windowManager.defaultDisplay
            val rotation = display.rotation
            rotationAngle = when (rotation) {
                Surface.ROTATION_90 -> 90
                Surface.ROTATION_180 -> 180
                Surface.ROTATION_270 -> 270
                else -> 0
            }
            val screenWidth = windowMetrics.bounds.width()
            val screenHeight = windowMetrics.bounds.height()
            // Diagonal size in inches from the window bounds over densityDpi. For example,
            // 1080x2340 px at 420 dpi gives about 2.57 by 5.57 inches, a diagonal near 6.14, so
            // isTablet is true.
            val density = resources.displayMetrics.densityDpi.toFloat()
            val widthInches = screenWidth / density
            val heightInches = screenHeight / density
            val screenInches: Double = Math.sqrt(
                (widthInches * widthInches + heightInches * heightInches).toDouble()
            )
            var isTablet = screenInches >= 4.0
            // A landscape-shaped capture on a screen with a diagonal of at least 4 inches is
            // always turned 90 degrees, whatever the display rotation.
            if (bitmap.width > bitmap.height && isTablet) {
                rotationAngle = 90
            }

            val name: String = Utils.getDeviceName()
            // On Chromebooks the 9-inch threshold replaces the 4-inch one. Below it, or for a
            // portrait-shaped capture, the bitmap is returned as it is, neither rotated nor
            // rescaled, before the matrix step.
            if (name.contains("Chromebook")) {
                val isTabletTemp = screenInches >= 9.0
                isTablet = isTabletTemp && bitmap.width > bitmap.height
                if (!isTablet) {
                    return bitmap
                } else rotationAngle = 90
            }

            // The bitmap is rebuilt at full size through the rotation matrix, with filtering on.
            val matrix = Matrix()
            matrix.postRotate(rotationAngle.toFloat())
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }

        /**
         * Runs on the main thread through withContext(Dispatchers.Main), after processBitmap has
         * finished.
         */
        private fun saveBitmap(bitmap: Bitmap) {
                    // The compressed bitmap replaces the fragment's bitmap field, and every image
                    // stored below comes from it.
                    val compressedBitmap = Utils.getCompressBitmapForCaptureImage(bitmap)
                    this@CameraOverlayFragment.bitmap = compressedBitmap
                    val height = this@CameraOverlayFragment.bitmap.height
                    val width = this@CameraOverlayFragment.bitmap.width
                    Utils.printLog(
                        "Image Measurement",
                        "Width:- " + width + "\n" + "Height:- " + height
                    )
                    try {
                        mProgressDialogBox.dismiss()
                        SettingsManager.getInstance()!!.setCapturedImage(this@CameraOverlayFragment.bitmap)
                        SettingsManager.getInstance()!!.setPreviewImage(this@CameraOverlayFragment.bitmap)
                        // Besides the captured and preview images, a copy resized to a 1:1 ratio
                        // is stored as the square image.
                        SettingsManager.getInstance()!!.setSquareImage(
                            UtilsNew.resizeBitmapToAspectRatio(
                                this@CameraOverlayFragment.bitmap,
                                "1:1"
                            )
                        )
                        val fm = parentFragmentManager
                        val result = Bundle().apply {
                            putBoolean("ARGS_IMAGE_CAMERA", true)
                        }
                        // The result is set before the pop, so a listener registered for
                        // CARD_PHOTO on this fragment manager can receive ARGS_IMAGE_CAMERA =
                        // true.
                        fm.setFragmentResult("CARD_PHOTO", result)
                        parentFragmentManager.popBackStack()
                    } catch (e: Exception) {
                        Timber.tag("CameraOverlayFragment").e(e)
                    }
        }
    }

    /**
     * Builds previewLayoutParams from a layout computed for the preview's ratio, measured against
     * a 4:3 reference layout for the same orientation. A null screen leaves the params unchanged.
     */
    private fun applyPreviewLayout(screen: ScreenSize?) {
        screen?.let {
            val screenSize = computeScreenLayout(it.orientation, 4.0 / 3.0)
            var topMargin = 0
            var height = it.height
            var width = it.width

            // A preview narrower than 4:3 takes the reference width and gets a top margin equal to
            // the leftover height. For example, in portrait on 1080x2340 the reference is
            // 1080x1440; a 1.2 ratio gives height 1296 and top margin 144.
            if (it.aspectRatio < screenSize.aspectRatio) {
                width = (screenSize.width)
                height = (width * it.aspectRatio).toInt()
                topMargin = screenSize.height - height
            }

            previewLayoutParams = RelativeLayout.LayoutParams(width, height).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
                setMargins(0, topMargin, 0, 0)
            }
        }
    }


    /**
     * Hides the bottom navigation for as long as the fragment exists; onDestroyView shows it
     * again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity as? DashboardNativeActivity)?.hideBottomNavigation()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = GridItemBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling first stops a pending capture from reaching saveBitmap after the view is
        // gone.
        captureJob?.cancel()
        try {
            // The camera opened in initCamera, and its orientation listener, are let go with the
            // view.
            if (::mCamUtils.isInitialized) mCamUtils.release()
            (activity as? DashboardNativeActivity)?.showBottomNavigation()
            _binding = null
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
            // Permission request code 8. The camera is set up only if the dialog is allowed;
            // denying leaves setupViews and initCamera uncalled.
            AskPermission(
                Constants.cameraPermissionsRequired,
                8,
                requireContext(),
                false,
                getString(StringIds.IDS_CAMERA),
                getString(StringIds.IDS_WANT_PERMISSION_TO_USE_CAMERA),
                object : IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        setupViews()
                        initCamera()
                    }

                    override fun onDialogDenyPressed() {

                    }
                }
            )

        // Called right after the permission request, whatever its outcome.
        UtilsNew.showPhotoGridDialog(requireContext())
    }

    /**
     * Relies on mCamUtils, which exists only after setupViews.
     */
    private fun onFlashClick(view: View) {
        mCamUtils.toggleFlashMode()
    }

    /**
     * Switches the camera, then updates the display orientation and rebuilds the preview layout
     * for the new camera's aspect ratio.
     */
    private fun onFlipClick(view: View) {
        try {
            mCamUtils.switchCamera()
            mCamUtils.updateDisplayOrientation(requireActivity())
            val aspectRatio = mCamUtils.getPreviewAspectRatio()
            applyPreviewLayout(computeScreenLayout(resources.configuration.orientation, aspectRatio))
            // The description names the camera a tap would switch to: back while the front camera
            // is active, front otherwise.
            flipCamera.contentDescription = getString(
                if (CameraController.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT)
                    StringIds.IDS_CAM_FLIP_BACK
                else
                    StringIds.IDS_CAM_FLIP_FRONT
            )
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    private fun takePicture() {
        mCamUtils.takePicture()
    }

    // Fits a preview of the given aspect ratio to the display, using the longer display side as reference.
    private fun computeScreenLayout(orientation: Int, aspectRatio: Double): ScreenSize {
        // The size comes from the default display, not from the fragment's own view.
        val defaultDisplay = requireActivity().windowManager.defaultDisplay
        val screenSize = ScreenSize()
        val displaySize = Point()

        defaultDisplay.getSize(displaySize)

        var screenWidth = displaySize.x
        var screenHeight = displaySize.y

        // In landscape the width is made the longer side; equal sides are left as they are.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenWidth < screenHeight) {
                screenWidth = screenHeight.also { screenHeight = screenWidth }
            }

            // For example, in landscape a 2340x1080 display with a 4:3 ratio gives 1.333 < 2.17,
            // so the else branch runs. The layout becomes height 1080 and width 1080 × 1.333 = 1440,
            // which fits the display.
            if (aspectRatio >= screenWidth.toDouble() / screenHeight) {
                screenSize.width = screenWidth
                screenSize.height = (screenWidth / aspectRatio).toInt()
            } else {
                screenSize.height = screenHeight
                screenSize.width = (screenHeight * aspectRatio).toInt()
            }
            screenSize.orientation = Configuration.ORIENTATION_LANDSCAPE

        } else {
            // Because of the <= test, screenWidth ends up as the longer side and screenHeight as
            // the shorter one here as well.
            if (screenWidth <= screenHeight) {
                screenWidth = screenHeight.also { screenHeight = screenWidth }
            }

            // In portrait the short side becomes the width. For example, 1080x2340 with a 4:3
            // ratio gives 1.333 < 2.17, so the width is 1080 and the height is 1080 × 1.333 =
            // 1440.
            if (aspectRatio >= screenWidth.toDouble() / screenHeight) {
                screenSize.height = screenWidth
                screenSize.width = (screenWidth / aspectRatio).toInt()
            } else {
                screenSize.width = screenHeight
                screenSize.height = (screenHeight * aspectRatio).toInt()
            }
            screenSize.orientation = Configuration.ORIENTATION_PORTRAIT
        }

        // The requested ratio is stored rather than the rounded width over height, and
        // applyPreviewLayout compares against it.
        screenSize.aspectRatio = aspectRatio

        Timber.tag("screen aspect ratio h").i(":-%s", screenSize.height.toString())
        Timber.tag("screen aspect ratio w").i(":-%s", screenSize.width.toString())

        return screenSize
    }
}
