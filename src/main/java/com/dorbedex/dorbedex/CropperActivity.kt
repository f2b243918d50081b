package com.dorbedex.dorbedex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import com.dorbedex.dorbedex.R
import com.cropview.CropView
import com.utilities.LocaleManager
import com.utilities.Utils
import com.utilities.UtilsNew
import crop.CropMode
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class CropperActivity : AppCompatActivity(), View.OnClickListener {

    private var imageUri: Uri? = null
    private var bitmap: Bitmap? = null
    private lateinit var toolbar: Toolbar
    private lateinit var imageCropView: CropView
    private lateinit var mImagePath: String
    private var cropMode: CropMode = CropMode.DEFAULT

    /**
     * saveCroppedImage is used to crop the image, save it into a file and hand it over to AppState
     */
    private fun saveCroppedImage() {

        CoroutineScope(Dispatchers.IO).launch {

            // A null output from the crop view shows the failure message on the main thread and
            // ends the coroutine, so the activity stays open and no result is set.
            val croppedBitmap: Bitmap = imageCropView.output ?: run {
                withContext(Dispatchers.Main) {
                    Utils.showMessage(getString(R.string.failed_to_crop_image), this@CropperActivity, true)
                }
                return@launch
            }

            // Save a copy of the bitmap with the ARGB configuration
            mImagePath = saveBitmapToFile(copyBitmapArgb(croppedBitmap))

            val uri = Uri.fromFile(File(mImagePath))

            // Run the rest of the operations on the main thread
            withContext(Dispatchers.Main) {
                // AppState receives the original cropped bitmap, not the ARGB copy that was
                // written to disk.
                AppState.getOrCreateInstance()!!.setRightBitmap(croppedBitmap)

                // Saving the square version of the bitmap
                val rectangularBitmap = UtilsNew.resizeBitmapToAspectRatio(croppedBitmap, "1:1")
                AppState.getOrCreateInstance()!!.setOverlayBitmap(rectangularBitmap)

                AppState.getOrCreateInstance()?.setImageUri(uri)

                // Set the result and finish the activity
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
    }

    /**
     *  copyBitmapArgb is used to copy the ARGB bitmap
     * @param croppedBitmap : cropped bitmap
     */
    private fun copyBitmapArgb(croppedBitmap: Bitmap): Bitmap {
        // The copy is mutable and always ARGB_8888, so its hasAlpha decides PNG versus JPEG in
        // saveBitmapToFile.
        return croppedBitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * readIntentData is used to read the data coming from the intent
     */
    private fun readIntentData() {

        imageUri = intent.data
    }

    /**
     * bitmapHasAlpha is used to check whether the bitmap has alpha or not
     */
    private fun bitmapHasAlpha(bitmap: Bitmap): Boolean {

        return bitmap.hasAlpha()
    }

    /**
     * loadImageFromIntent is used to load image from the intent
     */
    private fun loadImageFromIntent() {

        CoroutineScope(Dispatchers.IO).launch {

            // The decoded bitmap is never assigned to the bitmap field, so recycleBitmap in
            // onDestroy has nothing to recycle from this path.
            imageUri?.let { decodeBitmapFromUri(it) }
        }

    }

    /**
     * recycleBitmap is used to recycle the bitmap when the activity is destroyed
     */
    private fun recycleBitmap() {

        // recycle the bitmap
        bitmap?.recycle()
        bitmap = null

        // gc
        System.gc()
    }

    /**
     * saveBitmapToFile is used to save the bitmap into a file in the app's files directory
     */
    private fun saveBitmapToFile(bitmap: Bitmap): String {

        // Returns an empty string when writing fails; the caller then builds a file Uri from that
        // empty path without checking it.
        return try {
            val hasAlpha = bitmapHasAlpha(bitmap)
            val imageName = if (hasAlpha) {
                "Image.png"
            } else {
                "Image.jpg"
            }
            // The file name depends only on alpha, so each save overwrites the previous image of
            // the same format; a PNG and a JPEG from earlier saves can both remain in filesDir.
            val path = filesDir.absolutePath + "/" + imageName

            FileOutputStream(File(path)).use { outputStream ->
                bitmap.compress(
                    if (hasAlpha) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG,
                    100,
                    outputStream
                )
            }

            path
        } catch (e: Exception) {
            Timber.e(e, "Error saving the image")
            ""
        }

    }

    /**
     * setupToolbar is used to set up the toolbar
     */
    private fun setupToolbar(mToolBar: Toolbar) {

        // Adding the action bar
        setSupportActionBar(mToolBar)
        supportActionBar?.apply {

            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_back)
            title = null
        }

    }

    /**
     * decodeBitmapFromUri is used to decode the bitmap from the uri
     * @param uri : uri of the image
     */
    private suspend fun decodeBitmapFromUri(uri: Uri) = withContext(Dispatchers.IO) {

        val options = BitmapFactory.Options().apply {

            // The sample size is computed from the uri before decoding, so a large image is
            // downscaled as it is read instead of being decoded at full size.
            inSampleSize = image.ImageUtils.calculateInSampleSize(this@CropperActivity, uri)
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }

        // A null stream from the resolver or a failed decode both leave bitmap null, which
        // loadBitmapIntoView reports as a failure.
        val bitmap: Bitmap? = contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }

        // Switch to the main thread to update the view
        withContext(Dispatchers.Main) {

            loadBitmapIntoView(bitmap, uri)
        }
    }

    /**
     * loadBitmapIntoView is used to load the bitmap into the view
     */
    private fun loadBitmapIntoView(bitmap: Bitmap?, uri: Uri) {

        if (bitmap != null) {

            // Configure the CropView
            imageCropView.apply {

                // The view loads from the uri itself; the decoded bitmap is only passed on to
                // AppState as the left bitmap.
                load(uri).setAspectRatio(3, 4).start(this@CropperActivity)

                setScale(0.1F, 0F, 0F, true)
            }

            // Saving the bitmap into AppState
            AppState.getOrCreateInstance()!!.setLeftBitmap(bitmap)
        } else {

            Utils.showMessage(getString(R.string.failed_to_crop_image), this, true)
        }
    }

    override fun attachBaseContext(base: Context) {

        // Wraps the base context with the stored language before any resources are read, so
        // strings and layouts follow the app's locale setting.
        super.attachBaseContext(LocaleManager.updateResources(base, LocaleManager.getLanguage(base)))
    }

    override fun onClick(view: View?) {

        view?.let {

            when (it.id) {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Set up the window flags
        Utils.setWindowFlags(this)

        setContentView(R.layout.activity_cropper_master)

        // To read all the views
        toolbar = findViewById(R.id.toolbar)
        // Views must be bound before loadImageFromIntent, since its result is delivered to
        // imageCropView on the main thread.
        imageCropView = findViewById(R.id.crop_image)

        // Setting up the toolbar
        setupToolbar(toolbar)

        // To read the intent data
        readIntentData()

        // Loading the image
        loadImageFromIntent()

        // Setting up the toolbar click events
        toolbar.setNavigationOnClickListener {

            onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_crop, menu)

        val item: MenuItem? = menu?.findItem(R.id.menu_id_save)

        // Setting the text of the save item
        MenuItemCompat.setContentDescription(item!!, getString(R.string.string_save) + getString(R.string.string_exclamation))

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // recycle the bitmap
        recycleBitmap()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.menu_id_save) {

            saveCroppedImage()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
