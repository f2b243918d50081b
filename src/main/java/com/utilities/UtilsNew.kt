/*
 * Gathers static helpers, most exposed to Java through @JvmStatic: saving bitmaps into the cache
 * directory, Picasso image loading, accessibility delegates, dialogs, activity and fragment
 * navigation, JWT claims and card storage. The bitmap savers first delete earlier cached images by
 * name prefix. They write PNG or JPEG at quality 90, chosen by the bitmap's alpha flag, and the
 * callback-based ones report paths on the main thread. Many members are thin wrappers over Utils,
 * JwtParser or DatabaseHelperDashBoardInfo. The object's own mutable state is currentSourceIdp,
 * which resetVariables returns to LoginProvider.NONE; the dashboard launchers also reset
 * Constants.cardActionEnum to AddCardEnum.NONE.
 */
package com.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.prefs.EncryptedPrefs
import com.google.gson.GsonBuilder
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.login.LoginView
import com.login.LoginProvider
import com.squareup.picasso.Picasso
import jwt.JwtParser
import kotlinx.coroutines.delay
import app.ui.IssueCardFragment
import com.dorbedex.dorbedex.WelcomeAddIdCard
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.File
import java.io.FileOutputStream

object UtilsNew {

    /**
     * Writes bitmap to the cache as Image.png when it has an alpha channel, else Image.jpg, and
     * calls callback on the main thread with the absolute path, or null on failure. The bitmap is
     * recycled after the callback returns, whatever the outcome, so callers must not draw or reuse
     * it afterwards.
     */
    fun saveBitmapToFile(context: Context, bitmap : Bitmap, callback: (String?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val file = File(
                (context).cacheDir,
                if (bitmapHasTransparency(bitmap)) "Image.png" else "Image.jpg"
            )

            try {
                try {
                    // Removes every cached file named Image* or IMG_*, including the other
                    // extension of this same name, so a PNG and a JPEG from different calls never
                    // both remain.
                    deleteImageFiles(context)
                    val optimizedBitmap = optimizeBitmapForSaving(bitmap)
                    // optimizeBitmapForSaving returns its input, so this matches the choice made
                    // for the file name above and the extension agrees with the content.
                    val compressFormat = if (bitmapHasTransparency(optimizedBitmap))
                        Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG

                    // use closes the stream even when compress throws; quality 90 only affects
                    // JPEG, since PNG is lossless.
                    FileOutputStream(file).use { fos ->
                        optimizedBitmap.compress(compressFormat, 90, fos)
                        fos.flush()
                    }

                    // Switches to the main thread so the callback may touch views.
                    withContext(Dispatchers.Main) {
                        callback(file.absolutePath)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        callback(null)
                    }
                    Timber.e("Error saving bitmap: ${e.message}")
                }
            } finally {
                // Skips a bitmap that was already recycled elsewhere.
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
            }
        }
    }

    /**
     * Saves up to three crops under the ImageType keys, skipping null bitmaps, and hands the map
     * to callback on the main thread. Example: with only originalBitmap and squareBitmap given,
     * the map has two entries. Any exception discards entries already saved and yields an empty
     * map. These bitmaps are not recycled here.
     */
    fun saveBitmapsToFile(
        context: Context,
        originalBitmap: Bitmap?,
        portraitBitmap: Bitmap?,
        squareBitmap: Bitmap?,
        callback: (Map<String, String>) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Cleared once up front; saveSingleBitmap then deletes only its own target, so the
                // three saves do not erase each other.
                deleteImageFiles(context)
                val pathMap = mutableMapOf<String, String>()
                originalBitmap?.let {
                    pathMap[ImageType.IMG_ORIGINAL.type] = saveSingleBitmap(context, it, "IMG_ORIGINAL")
                }
                portraitBitmap?.let {
                    pathMap[ImageType.IMG_CROPPED_3_4.type] = saveSingleBitmap(context, it, "IMG_CROPPED_3_4")
                }
                squareBitmap?.let {
                    pathMap[ImageType.IMG_CROPPED_1_1.type] = saveSingleBitmap(context, it, "IMG_CROPPED_1_1")
                }
                withContext(Dispatchers.Main) {
                    callback(pathMap)
                }
            } catch (e: Exception) {
                Timber.e("Error saving bitmaps: ${e.message}")
                withContext(Dispatchers.Main) {
                    callback(emptyMap())
                }
            }
        }
    }

    /**
     * Saves one bitmap as namePrefix.png or namePrefix.jpg in the cache, chosen by the alpha flag,
     * and returns the absolute path. Errors propagate to the caller. The delete runs on the
     * caller's dispatcher and the write on IO.
     */
    suspend fun saveSingleBitmap(context: Context, bitmap: Bitmap, namePrefix: String): String {
        val optimizedBitmap = optimizeBitmapForSaving(bitmap)
        val format = if (bitmapHasTransparency(optimizedBitmap)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        val imageFile = File((context).cacheDir, if (format == Bitmap.CompressFormat.PNG) "${namePrefix}.png" else "${namePrefix}.jpg")
        // Clears an older file of the same name; a file with the other extension is left to
        // deleteImageFiles.
        imageFile.delete()
        withContext(Dispatchers.IO) {
            FileOutputStream(imageFile).use { fos ->
                optimizedBitmap.compress(format, 90, fos)
                fos.flush()
            }
        }
        return imageFile.absolutePath
    }

    /**
     * Deletes, then writes file. On any exception it writes once more into the same file in the
     * other format, PNG for JPEG or JPEG for PNG.
     */
    private fun saveWithRetry(file: File, optimizedBitmap : Bitmap, compressFormat: Bitmap.CompressFormat) {
            try {
                if (file.exists()) file.delete()
                writeBitmapToFile(file, optimizedBitmap, compressFormat)
            } catch (e: Exception) {
                // Retry once with fallback format
                val fallbackFormat = if (compressFormat == Bitmap.CompressFormat.PNG)
                    Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG

                tryWriteAgain(file, optimizedBitmap, fallbackFormat)
            }
        }

    /**
     * A failure on this second attempt is swallowed, so the caller gets no signal that both writes
     * failed.
     */
    private fun tryWriteAgain(file: File, optimizedBitmap : Bitmap, fallbackFormat: Bitmap.CompressFormat) {
      try {
          writeBitmapToFile(file, optimizedBitmap, fallbackFormat)
      }catch (e: Exception) {
          return
      }
    }

    /**
     * The format parameter is used for this write whether it is the first choice or the fallback;
     * use closes the stream on failure.
     */
    private fun writeBitmapToFile(imageFile: File, optimizedBitmap : Bitmap, fallbackFormat: Bitmap.CompressFormat) {
        FileOutputStream(imageFile).use { fos ->
            optimizedBitmap.compress(fallbackFormat, 90, fos)
            fos.flush()
        }
    }

    // The sign-in source (LoginProvider.providerName) of the flow in progress.
    @get:JvmName("currentSourceIdpValue") @set:JvmName("currentSourceIdpValue")
    var currentSourceIdp: String? = LoginProvider.NONE.providerName
    /**
     * Explicit Java accessors. The JvmName annotations on the property keep its generated
     * accessors from clashing with these two signatures. A null value reads as an empty string,
     * and the setter stores null as given.
     */
    @JvmStatic fun getCurrentSourceIdp(): String = currentSourceIdp ?: ""
    @JvmStatic fun setCurrentSourceIdp(sourceIdp: String?) { currentSourceIdp = sourceIdp }

    @JvmStatic fun isNull(text: String?): Boolean = Utils.isNull(text)

    @JvmStatic fun getCurrentTimeSeconds(): Long = Utils.currentTimeInSeconds()

    /**
     * A null result becomes an empty string.
     */
    @JvmStatic fun getDeepLinkingDataFromUri(context: Context?, param: String): String = Utils.getDeepLinkingDataFromUri(context, param) ?: ""

    /**
     * A null context returns false without consulting Utils.
     */
    @JvmStatic fun isInternetAvailable(context: Context?): Boolean = context != null && Utils.isNetworkAvailable(context)

    /**
     * Scales by the display density and truncates toward zero. Example: 3 dp at density 1.5 gives
     * 4.5, returned as 4.
     */
    @JvmStatic fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    @JvmStatic fun hideKeyboard(fragment: Fragment) {
        // Returns when the fragment has no view, since the view's window token is needed to
        // address the keyboard.
        val view = fragment.view ?: return
        (fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic @JvmOverloads
    fun delegateAccessibility(view: View?, text: String?, role: String? = null, className: String? = null) {
        view ?: return
        ViewCompat.setAccessibilityDelegate(view, RoleAccessibilityDelegate(text ?: "", role, className))
    }

    /**
     * Joins the non-null parts with ". ": label "Status" and value "Active" give "Status. Active",
     * and a null value gives "Status". Empty strings are kept, so an empty label gives ". Active".
     */
    @JvmStatic fun delegateAccessibilityField(view: View?, label: String?, value: String?) =
        delegateAccessibility(view, listOfNotNull(label, value).joinToString(". "))

    @JvmStatic fun setDelayedAccessibility(view: View?, content: String?, isHeading: Boolean) {
        // Posted to the main looper and run 500 ms later. The view is held until then, and a null
        // view makes the run a no-op. Nothing cancels the post.
        Handler(Looper.getMainLooper()).postDelayed({
            delegateAccessibility(view, content, if (isHeading) AccessibilityRolesEnum.HEADING.role else null)
        }, 500)
    }

    @JvmStatic fun setScreenBrightness(activity: Activity?, brightness: Float) {
        val window = activity?.window ?: return
        // Assigning the attributes back is what applies the change, since the window only takes
        // changed LayoutParams through setAttributes. A null activity does nothing. Values from 0
        // to 1 set the brightness, and a negative value leaves it to the system.
        window.attributes = window.attributes.also { it.screenBrightness = brightness }
    }

    /**
     * Returns -1f, the same value as BRIGHTNESS_OVERRIDE_NONE, when there is no activity or
     * window.
     */
    @JvmStatic fun getScreenBrightness(activity: Activity?): Float = activity?.window?.attributes?.screenBrightness ?: -1f

    /**
     * Underlines the whole text; an empty text gets a zero-length span.
     */
    @JvmStatic fun getUnderlinedText(text: String): SpannableString =
        SpannableString(text).also { it.setSpan(UnderlineSpan(), 0, text.length, 0) }

    @JvmStatic fun setWebSettings(settings: WebSettings) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
    }

    @JvmStatic fun setHyperLink(context: Context, parent: View?, textView: TextView, text: String?, link: String?, type: String?, color: Int) =
        Utils.setTextViewHyperLink(context, textView, text, link, type, color)

    @JvmStatic fun showSnackBar(context: Context, view: View, message: String, isError: Boolean) {
        val bar = com.google.android.material.snackbar.Snackbar.make(view, message, com.google.android.material.snackbar.Snackbar.LENGTH_LONG)
        // Only error bars get a red background; the others keep the theme's tint.
        if (isError) bar.setBackgroundTint(Color.RED)
        bar.show()
    }

    @JvmStatic @JvmOverloads
    fun displayImageFromUrlWithPlaceholder(view: ImageView, url: String, placeholder: Int = 0) {
        val request = Picasso.get().load(url.ifEmpty { null }) // no address: the placeholder shows
        // 0 means no resource, so neither a placeholder nor an error image is set. Otherwise the
        // same drawable serves both while loading and on failure.
        if (placeholder != 0) request.placeholder(placeholder).error(placeholder)
        request.into(view)
    }

    /**
     * Same as displayImageFromUrlWithPlaceholder with no placeholder.
     */
    @JvmStatic fun displayImageFromUrlWithCache(view: ImageView, url: String) = displayImageFromUrlWithPlaceholder(view, url)

    @JvmStatic fun displayMediaFromUrl(view: ImageView, url: String) = displayImageFromUrlWithPlaceholder(view, url)

    /**
     * A null claim becomes an empty string.
     */
    @JvmStatic fun getJwtData(token: String?, key: String): String = JwtParser.getClaim(token, key) ?: ""

    @JvmStatic fun getUIDFromJwt(token: String?): String = JwtParser.getClaim(token, "uid") ?: ""

    @JvmStatic fun isTokenExpired(token: String?): Boolean = JwtParser.isTokenExpired(token)

    /**
     * A null or empty region returns false without querying the database; otherwise it is a plain
     * contains check against the stored region abbreviations.
     */
    @JvmStatic fun isRegionPresentInDB(region: String?, databaseHelper: DatabaseHelperDashBoardInfo): Boolean =
        !region.isNullOrEmpty() && databaseHelper.allLoginRegionAbbr.contains(region)

    /** The primary email and the alternate emails the user signed in with. */
    @JvmStatic fun getAuthenticatedEmails(context: Context, prefs: EncryptedPrefs): ArrayList<String> =
        ArrayList((listOf(prefs.getString2(context, "EMAIL_ID")) + prefs.getStringList("ALTERNATE_EMAILS"))
            .filter { it.isNotEmpty() }.distinct())

    /**
     * True only for a non-empty email that matches none of the stored emails ignoring case: a
     * stored email written in different case counts as known. Because getAuthenticatedEmails drops
     * duplicates case-sensitively, both spellings of one email may be listed, which does not
     * change this result.
     */
    @JvmStatic fun isNewAuthenticatedEmail(email: String?, context: Context, prefs: EncryptedPrefs): Boolean =
        !email.isNullOrEmpty() && getAuthenticatedEmails(context, prefs).none { it.equals(email, ignoreCase = true) }

    /** A card is SSO-activated when a stored SSO token belongs to the card's SSO email. */
    @JvmStatic fun isCardSSOActivated(card: com.telsanor.model.submodel.Card?, databaseHelper: DatabaseHelperDashBoardInfo): Boolean {
        val email = card?.ssoSettings?.ssoEnabledEmail
        if (email.isNullOrEmpty()) return false
        // A token without an email claim gives null, and null.equals(email, ignoreCase = true) is
        // false, so such tokens never match.
        return databaseHelper.allSSOTokens.any { JwtParser.getClaim(it, "email").equals(email, ignoreCase = true) }
    }

    /**
     * Resets the shared add-card action before leaving. finishAffinity then closes this activity
     * and those below it in the task, so Back cannot return to them, and the dashboard starts.
     */
    @JvmStatic fun launchDashboard(activity: Activity) {
        Constants.cardActionEnum = AddCardEnum.NONE
        activity.finishAffinity()
        activity.startActivity(Intent(activity, DashboardNativeActivity::class.java))
    }

    @JvmStatic fun startActivityPassBoolean(activity: Activity, target: Class<*>, bundle: Bundle?, key: String) {
        val intent = Intent(activity, target)
        bundle?.let { intent.putExtras(it) }
        // Added after the bundle's extras, so true replaces any value the bundle carried under the
        // same key.
        intent.putExtra(key, true)
        activity.startActivity(intent)
    }

    @JvmStatic fun callFragmentWithoutBundle(fragment: Fragment, activity: FragmentActivity, tag: String) =
        Utils.callFragmentWithoutBundle(fragment, activity, tag)

    @JvmStatic fun callFragmentWithBundle(fragment: Fragment, activity: FragmentActivity, tag: String, bundle: Bundle?) {
        // Set before Utils.callFragmentWithoutBundle runs so the arguments travel with the
        // fragment; a null bundle clears any earlier arguments.
        fragment.arguments = bundle
        Utils.callFragmentWithoutBundle(fragment, activity, tag)
    }

    /** The cards stored for the default region, in their stored order, as a new list. */
    @JvmStatic fun getCardFieldsData(
        context: Context, databaseHelper: DatabaseHelperDashBoardInfo, cardList: ArrayList<out Any?>, prefs: EncryptedPrefs
    ): ArrayList<com.telsanor.model.submodel.Card> =
        databaseHelper.getCardFieldsData(prefs.getString2(context, "DEFAULT_REGION"))

    /** Stores the region's cards as one JSON row, in the order given; an empty list clears the row. */
    @JvmStatic fun storeCardWithFieldsData(
        context: Context, cards: ArrayList<com.telsanor.model.submodel.Card>, databaseHelper: DatabaseHelperDashBoardInfo,
        region: String, prefs: EncryptedPrefs
    ) {
        try {
            // Delete then insert keeps one row per region. Any exception is logged and swallowed;
            // if the insert fails after the delete, the region is left with no row.
            databaseHelper.deleteRecordFromTable("iDeeDashboardCardFieldsJsonInfo", region)
            if (cards.isNotEmpty()) {
                // Gson turns the list into a JSON array in list order.
                databaseHelper.insertCardJsonInfo(GsonBuilder().create().toJsonTree(cards).asJsonArray, region)
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /** Clears what UtilsNew keeps between screens. */
    @JvmStatic fun resetVariables() {
        // Only currentSourceIdp is reset; Constants.cardActionEnum is left as it is.
        currentSourceIdp = LoginProvider.NONE.providerName
    }

    @JvmStatic fun launchActivity(activity: Activity, target: Class<*>) {
        // Like launchDashboard but without resetting cardActionEnum: the task's activities below
        // this one are finished and target starts.
        activity.finishAffinity()
        activity.startActivity(Intent(activity, target))
    }

    /** Hands the screen brightness back to the system. */
    @JvmStatic fun resetLayoutParameters(activity: Activity?) =
        setScreenBrightness(activity, android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE)

    /** On a tablet (smallest width 600dp or more) a card keeps a phone's width: 600dp, centred. */
    @JvmStatic fun applyCardWidthIfTablet(view: View, context: Context) {
        // smallestScreenWidthDp does not change with rotation, so a tablet is treated the same in
        // both orientations.
        if (context.resources.configuration.smallestScreenWidthDp < 600) return
        // A view that has no layout params yet is left unchanged.
        val params = view.layoutParams ?: return
        // Example: at density 2.0, 600 dp is 1200 px.
        params.width = dpToPx(600, context)
        // Only FrameLayout params get centred; in other parents only the width changes.
        if (params is android.widget.FrameLayout.LayoutParams) params.gravity = android.view.Gravity.CENTER_HORIZONTAL
        // Reassigning makes the view request a new layout with the changed params.
        view.layoutParams = params
    }

    /** Opens the card's terms with the card and organisation they belong to. */
    @JvmStatic fun setFragment(
        fragment: Fragment, tag: String, activity: FragmentActivity, bundle: Bundle, position: Int,
        cardName: String?, termsConditions: String?, organization: com.zenmedex.model.Organization?
    ) {
        // Writes into the caller's bundle, so anyone still holding it sees these keys. The
        // position is stored as a string, e.g. 3 as "3".
        bundle.putString("SELECT_DATA_POSITION", position.toString())
        bundle.putString("CARD_NAME", cardName)
        bundle.putString("TERMS_CONDITION", termsConditions)
        bundle.putParcelable("ORGANIZATION_MODEL", organization)
        fragment.arguments = bundle
        // Replaces whatever is in the container and records the step under tag, so Back restores
        // the previous fragment. commit is asynchronous and throws if the activity has already
        // saved its state.
        activity.supportFragmentManager.beginTransaction()
            .addToBackStack(tag)
            .replace(app.resources2.ResourceIds.container, fragment)
            .commit()
    }

    /** Signs in with the organisation's own SSO page, as Utils.loginSSO does. */
    @JvmStatic fun authenticateWithCustomSSO(c: Context, issueCardResponseEvent: app.pelberen.CardIssueSuccess, preferences: EncryptedPrefs) =
        Utils.loginSSO(c, issueCardResponseEvent, preferences)

    /** Tells the user to sign in with the card's provider first: the SSO notice screen, answering to fragment. */
    @JvmStatic fun callSSONotificationFragment(
        activity: FragmentActivity, fragment: app.ui.ScreenCallbacks, email: String, sourceIdp: String, cardTitle: String?, iconUrl: String
    ) {
        val notice = app.ui.SsoNotificationFragment()
        notice.arguments = Bundle().apply {
            // The keys are the notice fragment's own constants; cardTitle may be null.
            putString(app.ui.SsoNotificationFragment.SOURCE_IDP, sourceIdp)
            putString(app.ui.SsoNotificationFragment.INVITE_EMAIL, email)
            putString(app.ui.SsoNotificationFragment.INSTITUTION_NAME, cardTitle)
            putString(app.ui.SsoNotificationFragment.LOGO_URL, iconUrl)
        }
        // The listener is set on the instance rather than passed through the arguments.
        notice.setListener(fragment)
        activity.supportFragmentManager.beginTransaction()
            .addToBackStack(app.ui.SsoNotificationFragment::class.java.name)
            .replace(app.resources2.ResourceIds.container, notice)
            .commit()
    }

    /**
     * The account signed in is not the card's: the server's message, or a note naming both
     * emails. Try again runs signInAction, Cancel runs onDismiss.
     */
    @JvmStatic fun showIncorrectEmailDialog(
        context: Context, signedInEmail: String, expectedEmail: String, errorMessage: String,
        databaseHelper: DatabaseHelperDashBoardInfo? = null, signInAction: () -> Unit = {}, onDismiss: () -> Unit = {}
    ) {
        // A context that is not a FragmentActivity shows nothing and runs neither callback.
        val activity = context as? FragmentActivity ?: return
        // An empty server message falls back to the formatted note naming the signed-in and the
        // expected emails.
        val message = errorMessage.ifEmpty {
            activity.getString(com.dorbedex.dorbedex.R.string.wrong_account_message, signedInEmail, expectedEmail)
        }
        // Try again is the positive button and Cancel the negative one;
        // IncorrectEmailDialogListener maps them to signInAction and onDismiss.
        DialogTwoButton(
            activity, activity.getString(com.dorbedex.dorbedex.R.string.wrong_account_title), message,
            activity.getString(com.dorbedex.dorbedex.R.string.try_again), activity.getString(com.dorbedex.dorbedex.R.string.cancel),
            listener = IncorrectEmailDialogListener(signInAction, onDismiss)
        ).show(activity.supportFragmentManager, "IncorrectEmailDialog")
    }

    /** Asks before leaving a screen with unsaved changes; the answer goes to the activity through dialogViewModel. */
    @JvmStatic fun showUnsavedChangesDialog(
        fragmentManager: androidx.fragment.app.FragmentManager, fragment: Fragment, activity: Activity, dialogViewModel: dialog.DialogViewModel
    ) {
        // The leave button is positive and the stay button negative; each click only forwards to
        // dialogViewModel.
        DialogTwoButton(
            activity, activity.getString(com.dorbedex.dorbedex.R.string.unsaved_changes_title),
            activity.getString(com.dorbedex.dorbedex.R.string.unsaved_changes_message),
            activity.getString(com.dorbedex.dorbedex.R.string.leave_screen), activity.getString(com.dorbedex.dorbedex.R.string.stay_on_screen),
            listener = object : DialogTwoButtonClickListener {
                override fun onPositiveClicked() = dialogViewModel.onPositive()
                override fun onNegativeClicked() = dialogViewModel.onNegative()
            }
        ).show(fragmentManager, "UnsavedChangesDialog")
    }

    /** How to line up a photo in the camera's grid, with one button to close. */
    @JvmStatic fun showPhotoGridDialog(context: Context) {
        // A non-Activity context shows nothing.
        val activity = context as? Activity ?: return
        DialogOneButton(
            activity, activity.getString(com.dorbedex.dorbedex.R.string.photo_grid_title),
            activity.getString(com.dorbedex.dorbedex.R.string.photo_grid_message),
            activity.getString(com.dorbedex.dorbedex.R.string.ok)
        ) {}.show()
    }

    /**
     * Centre-crops the largest region with the given ratio. Example: 1000x1000 with "3:4" gives
     * target 0.75, then cw 1000 and ch 1333. That exceeds 1000, so ch becomes 1000 and cw 750,
     * cropped from x 125, y 0.
     */
    @JvmStatic fun resizeBitmapToAspectRatio(bitmap: Bitmap, ratio: String): Bitmap {
        // ratio must be "w:h". Fewer than two parts throws, extra parts are ignored, and
        // non-numeric parts throw NumberFormatException.
        val (w, h) = ratio.split(":").map { it.toFloat() }
        val target = w / h
        var cw = bitmap.width
        var ch = (cw / target).toInt()
        // The width limits the crop first; if the height it needs exceeds the bitmap, the height
        // becomes the limit instead.
        if (ch > bitmap.height) { ch = bitmap.height; cw = (ch * target).toInt() }
        // The offsets centre the crop; integer division may leave one more pixel on one side.
        return Bitmap.createBitmap(bitmap, (bitmap.width - cw) / 2, (bitmap.height - ch) / 2, cw, ch)
    }

    /**
     * Fully qualified to reach the top-level function, because the plain name would resolve to
     * this member and call itself.
     */
    @JvmStatic fun getImageBytesFromUrl(url: String): ByteArray? = com.utilities.getImageBytesFromUrl(url)

    @JvmStatic fun userProfileUpdatePost(context: Context, prefs: EncryptedPrefs, token: String?, view: LoginView?): Boolean =
        Utils.userProfileUpdatePost(context, prefs, token, view)

    /**
     * hasAlpha reports whether the bitmap's config carries alpha, not whether any pixel is
     * transparent. So an ARGB_8888 bitmap is saved as PNG unless setHasAlpha(false) was called.
     */
    private fun bitmapHasTransparency(bitmap: Bitmap): Boolean = bitmap.hasAlpha()

    private fun deleteImageFiles(context: Context) {
        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        // The prefixes cover both Image.* from saveBitmapToFile and IMG_* from saveSingleBitmap.
        context.cacheDir.listFiles()?.filter { it.name.startsWith("Image") || it.name.startsWith("IMG_") }?.forEach { it.delete() }
    }

    /**
     * Returns the bitmap unchanged, so the callers' format checks see the original.
     */
    private fun optimizeBitmapForSaving(bitmap: Bitmap): Bitmap = bitmap

    /**
     * Returns the Job of a coroutine on the main dispatcher. With needsToDelay it waits 1500 ms
     * before choosing a screen.
     */
    @JvmStatic @JvmOverloads
    fun callDashboard(
        sharedPreferenceData: EncryptedPrefs,
        context: Context,
        needsToDelay: Boolean = false
    ) = CoroutineScope(Dispatchers.Main).launch {
        // A context that is not a FragmentActivity ends the job without navigating.
        val activity = context as? FragmentActivity ?: return@launch
        if (needsToDelay) {
            // Suspends without blocking the main thread.
            delay(1500)
        }

        // Checked after the optional delay, since the activity may have closed in the meantime;
        // navigation from a finishing or destroyed activity is skipped.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val sSuccessScreen = sharedPreferenceData.getString2(activity, "SUCCESS_DASHBOARD")
            Constants.cardActionEnum = AddCardEnum.NONE

            // A non-empty SUCCESS_DASHBOARD value leads to the dashboard, clearing the task; an
            // empty one opens WelcomeAddIdCard through Utils.
            if (sSuccessScreen.isNotEmpty()) {
                Timber.tag("UtilsNew").d("Call Dashboard")
                Timber.tag("UtilsNew").d(activity.toString())
                UtilsNew.launchDashboard(activity)
            } else {

                Timber.tag(IssueCardFragment.TAG).d("Call WelcomeAddIdCard")
                Utils.openWelcomeIdCardActivity(activity, WelcomeAddIdCard::class.java)
            }
        } else {
            Timber.tag("UtilsNew").d("Activity is finishing or destroyed. Aborting navigation.")
        }
    }

    /**
     * Downloads a card logo from the given URL, converts it to a byte array, and inserts it into the database.
     *
     * @param cardLogoUrl URL of the card logo image
     * @param databaseHelper Database helper used to perform the insert operation
     * @param cardId Associated card id
     * @param cardLogoType The type of the card logo
     * @param callback A callback returning success or failure with message
     */
    suspend fun downloadAndInsertCardLogo(
        cardId: String,
        cardLogoType: String,
        cardLogoUrl: String,
        databaseHelper: DatabaseHelperDashBoardInfo,
        callback: (Boolean, String?) -> Unit
    ) {
        try {
            // The download runs on the caller's dispatcher; this function itself does not switch
            // dispatchers.
            val imageBytes = UtilsNew.getImageBytesFromUrl(cardLogoUrl)

            if (imageBytes != null) {
                databaseHelper.insertIntoCardLogo(
                    cardId,
                    cardLogoUrl,
                    imageBytes,        // binary image
                    cardLogoType,
                    cardLogoUrl
                )
                callback(true, null)
            } else {
                // callback runs in the caller's context; a null byte array counts as failure with
                // this fixed message.
                callback(false, "Failed to download card logo.")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception from the download or the insert reports its message, which may be null.
            callback(false, e.message)
        }
    }
}
