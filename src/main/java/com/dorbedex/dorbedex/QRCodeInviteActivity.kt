/*
 * Runs a camera barcode scanner screen that turns a scanned code into either a link opened by
 * another app or an identity request screen. Camera start is split in two: startCamera builds and
 * configures the CameraSource, and startCameraDelayed starts the preview on the main-thread
 * coroutine scope, gated by permissionGranted and Play services. Scanned values reach openUrl
 * through onScanned, where scanInProgress and scanCompleted stop one code from being handled
 * twice. Camera permission runs through AskPermission with request code 8 and
 * onRequestPermissionsResult, and settingsPending tracks a trip to system settings so
 * onActivityResume can ask again. Toggling the flash releases the preview and starts the camera
 * again with the new flash state.
 */
package com.dorbedex.dorbedex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import barcode.ScanResult

import camera.CameraSource

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zenmedex.model.Organization
import com.obmeren.camera.CameraSourcePreview
import com.obmeren.camera.GraphicOverlay
import com.obmeren.view.BarCodeScannerIdentityRequestActivity
import jwt.IdentityRequestInfo
import jwt.JwtParser
import com.utilities.AskPermission
import com.utilities.Constants
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.IDialogPermissionListener
import com.utilities.LocaleManager
import com.utilities.Utils

import java.io.IOException

import links.UrlOpener

import app.prefs.EncryptedPrefs

import app.barcode.BarcodeDetectorProcessor

import com.dorbedex.dorbedex.R

import scan.ScanCallback

import timber.log.Timber

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QRCodeInviteActivity : BaseActivity(), ScanCallback {

    private lateinit var toolbar: Toolbar
    private var titleText: TextView? = null
    private var subtitleText: TextView? = null
    private var cameraPreview: CameraSourcePreview? = null
    private var graphicOverlay: GraphicOverlay? = null
    private var webView: WebView? = null
    private var coordinatorLayout: CoordinatorLayout? = null

    /**
     * Set when the user is sent to the app's system settings page; onActivityResume reads it to
     * run initScanner again on return.
     */
    private var settingsPending = false
    private var cameraSource: CameraSource? = null
    private lateinit var scannerHelper: EncryptedPrefs
    private lateinit var permissionHelper: UrlOpener
    private var flashMenuItem: MenuItem? = null
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted scan button click,
     * used to drop repeated taps.
     */
    private var lastClickTime = 0L
    /**
     * Must be true before startCameraDelayed does anything, so every path that grants permission
     * sets it before, or together with, a delayed start.
     */
    private var permissionGranted = false
    /**
     * Once set by the scan button, it blocks further scans in onScanned and makes back presses do
     * nothing.
     */
    private var scanCompleted = false
    /**
     * Guards against handling a second barcode while one is being opened; cleared on resume, on a
     * cancelled result and when openUrl fails.
     */
    private var scanInProgress = false
    /**
     * Index into flashTitles and flashIcons: 0 is off, 1 is on.
     */
    private var flashIndex = 0
    private var initialFlashIndex = 0
    /**
     * Main dispatcher so the delayed camera start touches views on the UI thread; SupervisorJob
     * keeps one failed launch from cancelling the rest; cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val playServicesRequestCode = 9001
    private val emptyString = ""
    private var scannerCardId = emptyString
    private val defaultCameraId = 1
    // Only its size is used to cycle through the flash states
    private val flashCycle = intArrayOf(initialFlashIndex, 1)
    private val flashIcons = intArrayOf(R.drawable.ic_flash_off, R.drawable.ic_flash_on)
    private val flashTitles = intArrayOf(R.string.flash_off, R.string.flash_on)

    /**
     * Wraps the base context with resources for the stored language, so every string looked up by
     * this screen follows that locale.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
    }

    /**
     * While scanCompleted is true this override does nothing, so the back press is swallowed
     * entirely.
     */
    override fun onBackPressed() {
        if (!scanCompleted) {
            Constants.isFromWithinApp = true
            Constants.isLocked = false
            super.onBackPressed()
            finish()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_qr_code_invite

    /**
     * initScanner must run before startCameraDelayed: the delayed start returns at once unless
     * permissionGranted has been set by then.
     */
    override fun handleIntentExtras(savedInstanceState: Bundle?, intent: Intent?) {
        super.handleIntentExtras(savedInstanceState, intent)
        scannerHelper = EncryptedPrefs()
        permissionHelper = UrlOpener()
        initScanner()
        startCameraDelayed(false)
        Constants.SHOW_PASS_LOCK = false
    }

    /**
     * Stopping the preview on pause frees the camera; onActivityResume starts it again.
     */
    override fun onActivityPause() {
        cameraPreview?.stop()
    }

    override fun onActivityResume() {
        try {
            scanInProgress = false

            // The title check compares plain text, since the toolbar title is set as a bold
            // SpannableString and toString drops the span.
            if (toolbar.title.toString() == getString(R.string.qr_code_invite_title)) {
                if (settingsPending) {
                    settingsPending = false
                    initScanner()
                }
            }
            startCameraDelayed(false)
        } catch (e: Exception) {
            Timber.e(e, "Error during onResumeCheck")
        }
    }

    override fun onActivityStart() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // 34 is the request code used by openActivityForResult for the identity request
            // screen.
            if (requestCode == 34) {
                // A confirmed identity request closes the scanner; any other result reopens it for
                // scanning with the flash menu item shown as off.
                if (resultCode == RESULT_OK) {
                    finish()
                } else {
                    scanInProgress = false
                    flashMenuItem?.let {
                        it.setIcon(R.drawable.ic_flash_off)
                        it.title = getString(R.string.flash_off)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error in onActivityResult")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_flash, menu)
        menu.findItem(R.id.action_flash).title = getString(R.string.flash_off)
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraPreview?.release()
        scope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_flash) {
            toggleFlash(item)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        flashMenuItem = menu.findItem(R.id.action_flash)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 8 is the request code passed to AskPermission by initScanner and
        // requestCameraPermission; other codes are ignored here.
        if (requestCode != 8) return

        try {
            var allGranted = true
            var permanentlyDenied = false

            // A denied permission whose rationale may no longer be shown counts as permanently
            // denied, and the loop stops at the first such one. Example: CAMERA denied with "don't
            // ask again" gives allGranted false and permanentlyDenied true, so the settings dialog
            // is shown.
            for (i in permissions.indices) {
                val perm = permissions[i]
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                        permanentlyDenied = true
                        break
                    }
                }
            }
            when {
                // permissionGranted must be set before startCameraDelayed, which otherwise returns
                // without starting the preview.
                allGranted -> {
                    startCamera()
                    permissionGranted = true
                    startCameraDelayed(false)
                }
                permanentlyDenied -> showPermissionDeniedDialog()
                else -> requestCameraPermission()
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    fun onClickButtons(view: View?) {
        if (view?.id == R.id.scan_button) {
            // Debounce: with the last accepted click at 5000 ms, a click at 5600 ms gives 600 <
            // 1000 and is ignored, while one at 6100 ms is accepted.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
            lastClickTime = SystemClock.elapsedRealtime()
            onScanButtonClicked()
        }
    }

    // --- BARCODE HANDLING ---

    override fun onScanned(mBarcode: ScanResult?) {
        // A null result or a null value ends the call before any state changes.
        val content = mBarcode?.value ?: return

        if (scanCompleted || scanInProgress) return

        Constants.isFromWithinApp = true
        scanInProgress = true

        // The detector callback may arrive off the main thread, and openUrl starts activities and
        // shows messages, so it is posted to the UI thread.
        runOnUiThread {
            openUrl(content)
        }
    }

    // --- SCANNER METHODS ---

    fun initScanner() {
        try {
            setupToolbar(toolbar, getString(R.string.qr_code_invite_title))
            AskPermission(
                Constants.cameraPermissionsRequired,
                8,
                this,
                false,
                getString(R.string.camera_permission_title),
                getString(R.string.camera_scanner_permission),
                object : IDialogPermissionListener {
                    override fun onDialogAllowPressed() {
                        startCamera()
                        permissionGranted = true
                    }

                    override fun onDialogDenyPressed() {
                        permissionGranted = false
                    }
                }
            )
            toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
        } catch (e: Exception) {
            Timber.e(e, "Failed to initialize scanner functionality.")
        }
    }

    /**
     * The whole title is made bold with a span from 0 to its length, and the plain title is also
     * passed to AppState.
     */
    private fun setupToolbar(toolbar: Toolbar, title: String) {
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            val spannable = SpannableString(title).apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            this.title = spannable
        }

        AppState.getInstance()?.setCode(title)
    }

    /**
     * Waits 500 ms, checks Play services, then starts the preview on cameraSource with the given
     * flash state; with no source configured nothing happens.
     */
    fun startCameraDelayed(isFlashOn: Boolean) {
        if (!permissionGranted) return

        scope.launch {
            delay(500)
            if (!checkPlayServices()) return@launch
            cameraSource?.let { source ->
                try {
                    cameraPreview?.apply {
                        start(source, graphicOverlay, isFlashOn)
                        visibility = View.VISIBLE
                    }
                } catch (e: IOException) {
                    // On failure the source is stopped and dropped, so a later startCamera builds
                    // a new one; a missing camera also hides the preview after 100 ms.
                    Timber.e(e, "Camera start failed.")
                    source.stop()
                    cameraSource = null

                    val msg = e.message ?: ""
                    if (msg.contains("Could not find requested camera.")) {
                        cameraPreview?.postDelayed({ hidePreview() }, 100)
                    }
                }
            }
        }
    }

    /**
     * When Play services are missing or unusable, the library's error dialog is shown with request
     * code 9001 and the camera is not started.
     */
    private fun checkPlayServices(): Boolean {
        val google = GoogleApiAvailability.getInstance()
        val status = google.isGooglePlayServicesAvailable(applicationContext)
        return if (status != ConnectionResult.SUCCESS) {
            google.getErrorDialog(this, status, playServicesRequestCode)?.show()
            false
        } else true
    }

    private fun requestCameraPermission() {
        AskPermission(
            Constants.cameraPermissionsRequired,
            8,
            this,
            true,
            getString(R.string.camera_permission_title),
            getString(R.string.camera_scanner_permission),
            object : IDialogPermissionListener {
                override fun onDialogAllowPressed() {
                    startCamera()
                    permissionGranted = true
                }

                override fun onDialogDenyPressed() {}
            }
        )
    }

    /**
     * Creates the CameraSource only once and reuses it, then sets the facing and attaches a
     * barcode detector that receives this activity as its ScanCallback.
     */
    fun startCamera() {
        if (cameraSource == null) {
            cameraSource = CameraSource(this, graphicOverlay)
        }

        try {
            // Falls back to defaultCameraId when no camera reports back facing.
            val backCameraId = findBackCameraId() ?: defaultCameraId
            cameraSource?.apply {
                setFacing(backCameraId)
                setDetector(BarcodeDetectorProcessor(this@QRCodeInviteActivity))
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to create or configure camera source.")
        }
    }

    /**
     * Returns the first camera index whose facing is back; with no cameras or no back camera it
     * returns null.
     */
    private fun findBackCameraId(): Int? {
        for (cameraId in 0 until Camera.getNumberOfCameras()) {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return cameraId
            }
        }
        return null
    }

    private fun hidePreview() {
        cameraPreview?.visibility = View.GONE
    }

    /**
     * Devices without a camera flash get a message and the flash state is left unchanged.
     */
    fun toggleFlash(menuItem: MenuItem) {
        try {
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Utils.showMessage(getString(R.string.flash_not_supported), this, true)
                return
            }

            // Cycles through flashCycle's size: from 0, (0 + 1) % 2 = 1 turns it on; from 1, (1 +
            // 1) % 2 = 0 turns it off.
            flashIndex = (flashIndex + 1) % flashCycle.size
            menuItem.title = getString(flashTitles[flashIndex])
            menuItem.icon = ContextCompat.getDrawable(this, flashIcons[flashIndex])

            // The preview is released and rebuilt, since the flash state is only passed when the
            // preview starts.
            cameraPreview?.release()

            // The flash state is read back from the new title, compared ignoring case.
            val isFlashOn = menuItem.title.toString().equals(getString(R.string.flash_on), true)
            startCamera()
            startCameraDelayed(isFlashOn)

        } catch (e: Exception) {
            Timber.e(e, "Error toggling flash in scanner.")
        }
    }

    // --- DEEP LINK METHODS ---

    fun openUrl(mUrl: String?) {
        try {
            var uri: Uri? = null
            mUrl?.let {
                uri = Uri.parse(it)
            }
            require(uri != null) { "URL is null or invalid" }
            val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finishAffinity()
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle deep link")
            scanInProgress = false
            // A code that is no link may be an identity request's token, whose claims the request screen shows.
            IdentityRequestInfo.getInstance()?.token = mUrl
            // An empty claims result opens the request screen flagged as a code without a token
            // and also shows the invalid code message.
            val claims = JwtParser.parse()
            IdentityRequestInfo.getInstance()?.update(claims)
            openActivityForResult(this, BarCodeScannerIdentityRequestActivity::class.java, Bundle(), scannerCardId, false, claims.isEmpty())
            if (claims.isEmpty()) Utils.showMessage(getString(R.string.invalid_qr_code), this, true)
        }
    }

    /**
     * Marks the scan as finished, hides the title and subtitle from accessibility services and
     * hides the flash item when the toolbar menu has items.
     */
    fun onScanButtonClicked() {
        try {
            setAccessibilityImportance(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            scanCompleted = true
            if (toolbar.menu.size() > 0) toolbar.menu.findItem(R.id.action_flash).isVisible = false
            resetState()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Shown when permission is permanently denied: OK opens this app's system details page and
     * sets settingsPending so resuming asks again; Cancel clears it.
     */
    private fun showPermissionDeniedDialog() {
        DialogBox(
            this,
            resources.getString(R.string.camera_permission_title),
            resources.getString(R.string.camera_scanner_permission),
            resources.getString(R.string.open_settings),
            resources.getString(R.string.cancel),
            object : IDialogBoxListener {
                override fun getInputData(input: CharSequence) {}

                override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {}

                override fun onDialogCancelPressed() {
                    settingsPending = false
                }

                override fun onDialogOkPressed() {
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:$packageName")
                    ).apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    startActivity(intent)
                    settingsPending = true
                }
            }
        )
    }

    /**
     * Starts the target with CLEAR_TOP and the card id and flags as extras, using request code 34,
     * which onActivityResult handles.
     */
    private fun openActivityForResult(
        context: Activity,
        targetClass: Class<*>,
        extras: Bundle?,
        cardId: String,
        fromValidSignature: Boolean,
        fromInvalid: Boolean
    ) {
        val intent = Intent(context, targetClass).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("SCANNER_CARD_ID", cardId)
            putExtra("IS_FROM_VALID_SIGNATURE", fromValidSignature)
            putExtra("IS_FROM_OTHER_BAR_CODE_WITHOUT_JWT", fromInvalid)
            extras?.let { putExtras(it) }
        }
        context.startActivityForResult(intent, 34)
    }

    fun setAccessibilityImportance(importance: Int) {
        subtitleText?.importantForAccessibility = importance
        titleText?.importantForAccessibility = importance
    }

    /**
     * Looks up the views by id and sets the accessibility texts read for the toolbar and title,
     * each ending with the heading suffix string.
     */
    public override fun setupViews() {
        super.setupViews()
        toolbar = findViewById(R.id.toolbar)
        titleText = findViewById(R.id.title_text)
        subtitleText = findViewById(R.id.subtitle_text)
        cameraPreview = findViewById(R.id.camera_preview)
        graphicOverlay = findViewById(R.id.graphic_overlay)
        webView = findViewById(R.id.web_view)
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        Utils.delegateAccessibility(toolbar, "${getString(R.string.qr_code_invite_title)}${getString(R.string.accessibility_heading)}")
        toolbar.navigationContentDescription = getString(R.string.navigate_up_description)
        titleText?.let { Utils.delegateAccessibility(it, "${getString(R.string.title_text_description)}${getString(R.string.accessibility_heading)}") }
    }
}
