/*
 * Shows one push notification in detail, using a parcelable payload passed in the fragment
 * arguments: its title, its message or redirect link, a formatted date, and a toolbar whose title
 * depends on the message category. When the payload asks for "view_in_app", the link opens
 * straight in the embedded WebView. Otherwise it becomes a media preview: an Open Graph card for
 * non-.mp4 links, or a frame grabbed from the video when the link is .mp4 or Open Graph gives no
 * image. If no frame can be had either, the link falls back to the WebView. Creating the view
 * reports the notification as read, and the delete menu item reports an archive action; both go
 * through UpdateNotificationFetcher, and the two @Subscribe handlers react to the result. The
 * mutable url field is shared by every preview path and by the play button.
 */
package app.notification2

import opengraph.OpenGraphCache
import opengraph.OpenGraphCallback
import opengraph.OpenGraphLoader
import opengraph.OpenGraphResult

import androidx.core.view.ViewCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.MediaPlayerActivity
import com.dorbedex.dorbedex.R
import com.zenmedex.model.Organization
import com.squareup.picasso.Picasso
import com.utilities.Constants
import com.utilities.DateFormats
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.NotificationType
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.pushnotification.NotificationDataPayloadModel

import app.notification.UpdateErrorResult
import app.notification.UpdateNotificationFetcher
import app.notification.UpdateNotificationResult

import app.ui.BaseFragment
import com.squareup.otto.Subscribe

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.prefs.EncryptedPrefs
import timber.log.Timber

class NotificationDetailFragment2 : BaseFragment() {

    /**
     * Link the play button falls back to when the Open Graph result has no url. It is written by
     * showLocalVideo, showLoadedThumbnail, showThumbnail and the Open Graph success callback, so
     * whichever of these runs last decides where play goes. An empty value means no link.
     */
    private var url: String = ""
    /**
     * Sends the read and archive actions. This fragment is passed in with each request, and the
     * outcome is handled by the UpdateNotificationResult and UpdateErrorResult subscribers below.
     */
    private val repository = UpdateNotificationFetcher()
    private val preferences = EncryptedPrefs()

    private lateinit var ivPlayButton: ImageView
    /**
     * Set to a fresh OpenGraphResult in createContentView before any loading starts. onPlayClicked
     * checks its url before the url field.
     */
    private lateinit var openGraphResult: OpenGraphResult
    private lateinit var toolbar: Toolbar
    private lateinit var tvTitle: TextView
    private lateinit var tvMessageDetail: TextView
    private lateinit var tvTimeStamp: TextView
    private lateinit var webView: WebView
    /**
     * Filled from the "PUSH_NOTIFICATION_PAYLOAD" argument in createContentView. Almost every
     * method below reads it, so it must be assigned before the first read at the title assignment,
     * or the lateinit access throws.
     */
    private lateinit var dataPayload: NotificationDataPayloadModel
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var ivThumbnailPortrait: ImageView
    private lateinit var ivThumbnailLandscape: ImageView
    private lateinit var progressBar: ProgressBar
    private lateinit var layoutPlay: RelativeLayout
    private lateinit var childLayoutPlay: RelativeLayout
    private lateinit var tvMediaTitle: AppCompatTextView
    private lateinit var tvMediaUrl: AppCompatTextView
    private lateinit var tvDomain: AppCompatTextView
    private lateinit var clMediaDetails: ConstraintLayout


    /**
     * Forwards one action to the repository, adding the region and last-message-time preferences.
     * When the payload has no messageCategory, nothing is sent and nothing is logged, so callers
     * get no signal that the request was skipped.
     */
    private fun sendNotificationAction(
        mAppVersion: String?,
        mAppType: String?,
        mId: String,
        mUserToken: String,
        mDeviceToken: String,
        mAction: String,
        mTimestamp: String
    ) {
        val messageCategory = dataPayload.messageCategory
        if (messageCategory != null) {
            repository.requestUpdate(
                "YOUR_APP_ID",
                mAppVersion,
                mAppType,
                mId,
                mUserToken,
                mDeviceToken,
                mAction,
                mTimestamp,
                this,
                preferences.getString(requireActivity(), "DEFAULT_REGION"),
                preferences.getString(context, "LAST_MESSAGE_TIME"),
                messageCategory
            )
        }
    }

    /**
     * Reports the action "read", together with the current timestamp, the app version name, the
     * app_type string resource, and the user and device tokens from encrypted prefs. It is skipped
     * silently when the payload has no notificationId. createContentView calls it once, whichever
     * display branch ran.
     */
    private fun markAsRead() {
        val notificationId = dataPayload.notificationId
        if (notificationId != null) {
            sendNotificationAction(
                Utils.getVersionCodeName(requireActivity(), false),
                requireActivity().resources.getString(R.string.app_type),
                notificationId,
                preferences.getString(requireActivity(), "USER_TOKEN"),
                preferences.getString(requireActivity(), "DEVICE_TOKEN"),
                "read",
                DateFormats().currentTimestamp()
            )
        }
    }

    /**
     * Switches the screen to the WebView: it resets state, shows the view, hides this fragment's
     * menu items (so delete is not offered over web content), installs the clients and settings,
     * then loads the url. Any exception is only logged, so the WebView may stay visible with
     * nothing loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadWebContent(url: String) {
        try {
            resetState()
            webView.visibility = View.VISIBLE
            setMenuVisibility(false)
            webView.settings.setSupportMultipleWindows(true)
            UtilsNew.setWebSettings(webView.settings)
            webView.webChromeClient =
                Utils.redirectWebViewBlankTargetToBrowser() // Handles target="_blank"
            webView.webViewClient = object : WebViewClient() {
                // When a finished page's scheme equals the literal compared here, the in-app view
                // is abandoned: the WebView is hidden, the close icon restored, this fragment
                // popped, and the url handed to Utils.callBrowserOrAppByLink. The scheme is
                // lowercased before the comparison, so its case does not matter. The loader is
                // hidden for every finished page.
                override fun onPageFinished(view: WebView, url: String) {
                    try {
                        if (("id123") == (Uri.parse(url).scheme?.lowercase())) {
                            webView.visibility = View.GONE
                            setHomeIndicator()
                            requireActivity().supportFragmentManager.popBackStack()
                            Utils.callBrowserOrAppByLink(requireActivity(), url)
                        }
                        hideLoading2()
                    } catch (e: Exception) {
                        Timber.d(e)
                    }
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    showLoading2()
                    isCancelable = true
                }

                // The request-based onReceivedError fires for failures of any resource on the
                // page, not only the main document, so the loader can be hidden while the page is
                // still drawing.
                override fun onReceivedError(
                    view: WebView,
                    request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    hideLoading2()
                }
            }
            // The mode is reset to LOAD_DEFAULT first, so a WebView reused after an offline load
            // does not keep the cache-first mode once the network returns.
            webView.settings.setCacheMode(WebSettings.LOAD_DEFAULT)
            if (!Utils.isNetworkAvailable(requireActivity())) {
                webView.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK) // Load from cache if no internet
            }
            webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
            webView.loadUrl(url)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Runs 1000 ms after a successful archive. It reopens the dashboard and, when the host is
     * DashboardNativeActivity, notifies it. If the fragment has been detached by then,
     * requireActivity throws IllegalStateException, which is caught here and only logged.
     */
    private fun launchDashboardDelayed() {
        try {
            UtilsNew.launchDashboard(requireActivity())
            if (requireActivity() is DashboardNativeActivity) {
                (requireActivity() as DashboardNativeActivity).onDashboardLaunched()
            }
        } catch (e: Exception) {
            Timber.e("Error during delayed Dashboard launch: $e")
        }
    }

    /**
     * Chooses the play target in order. A non-empty Open Graph url opens MediaPlayerActivity with
     * "VIDEO_URL". Failing that, a url field ending in ".mp4" does the same. Anything else goes to
     * the browser-or-app handler. The suffix check is case-sensitive: "…/clip.mp4" plays in-app,
     * while "…/clip.MP4" or "…/page" go to the browser.
     */
    private fun onPlayClicked(view: View) {
        if (!openGraphResult.url.isNullOrEmpty()) {
            Utils.startActivity(
                requireActivity(),
                MediaPlayerActivity::class.java,
                Bundle(),
                "VIDEO_URL",
                openGraphResult.url,
                true,
                ""
            )
        } else {
            if (url.endsWith(".mp4")) {
                Utils.startActivity(
                    requireActivity(),
                    MediaPlayerActivity::class.java,
                    Bundle(),
                    "VIDEO_URL",
                    url,
                    true,
                    ""
                )
            } else {
                Utils.callBrowserOrAppByLink(context, url)
            }
        }
    }

    /**
     * The toolbar belongs to the activity, not this fragment's layout. When the host is not an
     * AppCompatActivity, nothing is set up and the method returns after logging. Its close button
     * repeats the dashboard launch done after an archive, but without that method's try/catch.
     */
    private fun setupToolbar(mTitle: String) {
        try {
            val appCompatActivity = getActivity() as? AppCompatActivity

            if (appCompatActivity == null) {
                Timber.tag(TAG).e("Activity is null. Cannot set toolbar.")
                return
            }

            // Set up toolbar navigation
            toolbar.setNavigationOnClickListener { view ->
    UtilsNew.launchDashboard(requireActivity())
    if (requireActivity() is DashboardNativeActivity) {
        (requireActivity() as DashboardNativeActivity).onDashboardLaunched()
    }
}
            toolbar.setNavigationIcon(R.drawable.icon_close)

            // Set up action bar
            appCompatActivity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeAsUpIndicator(R.drawable.icon_close)

                // Set toolbar title with custom styling
                val spannableTitle = SpannableString(mTitle).apply {
                    // The span runs from 0 to the title length, so the whole title is bold; for an
                    // empty title the range is 0..0.
                    setSpan(StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                setTitle(spannableTitle)
            } ?: Timber.tag(TAG).e("ActionBar is not available.")

            // Set accessibility
            toolbar.contentDescription = mTitle
        } catch (e: Exception) {
            Timber.tag(TAG).e(e)
        }
    }

    /**
     * Called from createContentView with the freshly inflated view, so the view is never null
     * here. The !! on the first lookup lets the later lookups use it without checks. The toolbar
     * is the only view looked up on the activity. The play overlay gets a translucent background
     * so the spinner can sit over the thumbnail area.
     */
    override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(R.id.toolbar)
        tvTitle = view?.findViewById<TextView>(R.id.title)!!
        tvMessageDetail = view.findViewById(R.id.message_detail)
        tvTimeStamp = view.findViewById(R.id.time_stamp)
        webView = view.findViewById(R.id.web_view)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        ivThumbnailPortrait = view.findViewById(R.id.video_thumbnail_portrait)
        ivThumbnailLandscape = view.findViewById(R.id.video_thumbnail_landscape)
        progressBar = view.findViewById(R.id.progress_view)
        layoutPlay = view.findViewById(R.id.layout_of_play)
        childLayoutPlay = view.findViewById(R.id.child_layout_of_play)
        childLayoutPlay.setBackgroundResource(R.color.loader_background_translucent)
        ivPlayButton = view.findViewById(R.id.play_button)
        tvMediaTitle = view.findViewById(R.id.tvMediaTitlePush)
        tvMediaUrl = view.findViewById(R.id.tvMediaUrl)
        tvDomain = view.findViewById(R.id.tvDomain)
        clMediaDetails = view.findViewById(R.id.clMediaDetails)
    }

    /**
     * Steps run in this order: bind views, read the payload, fill the text fields, set up the
     * toolbar, start the web load or preview, report "read", clear the lock flags and attach the
     * play listener. The payload must be read before anything that touches dataPayload.
     */
    override fun createContentView(inflater: LayoutInflater?, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_notification_detail2, parent, false)
        onViewReady(view)

        // requireArguments throws when the fragment has no arguments at all. The payload is
        // assigned only when the parcel is non-null. The block below reads the same key again
        // through nullable arguments, assigns only a non-null result, and logs which case was
        // missing.
        if (requireArguments().containsKey("PUSH_NOTIFICATION_PAYLOAD") &&
            requireArguments().getParcelable<NotificationDataPayloadModel>("PUSH_NOTIFICATION_PAYLOAD") != null
        ) {
            dataPayload = requireArguments().getParcelable<NotificationDataPayloadModel>(
                "PUSH_NOTIFICATION_PAYLOAD")!!
            Timber.tag(TAG).d("NOTIFICATION::PUCHNOTIFICATION>>2::Received data in Fragment: $dataPayload")
        }

        Timber.tag(TAG)
            .d("NOTIFICATION::PUCHNOTIFICATION>>1::Received data in Fragment: ${arguments?.getParcelable<NotificationDataPayloadModel?>("PUSH_NOTIFICATION_PAYLOAD")}")
        if (arguments?.containsKey("PUSH_NOTIFICATION_PAYLOAD") == true) {
            val receivedData: NotificationDataPayloadModel? =
                arguments?.getParcelable("PUSH_NOTIFICATION_PAYLOAD")
            if (receivedData != null) {
                Timber.tag(TAG).d("NOTIFICATION::PUCHNOTIFICATION::Received data in Fragment: $receivedData")
                dataPayload = receivedData
            } else {
                Timber.tag(TAG).e("NOTIFICATION::PUCHNOTIFICATION::DataPayload is null")
            }
        } else {
            Timber.tag(TAG).e("NOTIFICATION::PUCHNOTIFICATION::DataPayload is null...2")
        }

        tvTitle.text = dataPayload.title
        // Shows the redirect link instead of the message body whenever Utils.isNull does not
        // report redirectUrl as empty.
        tvMessageDetail.text = if(Utils.isNull(dataPayload.redirectUrl)) dataPayload.fullMessage else dataPayload.redirectUrl
        try {
            // A trailing "Z" is rewritten to "+0000", so the UTC time carries a numeric offset
            // before parsing. It is then shown as abbreviated month, day and year. Any failure
            // leaves the layout's default text.
            tvTimeStamp.text = DateFormats().convertIsoFormatToDateAsDateFormat(dataPayload.sentAt?.replace("Z","+0000"),"MMM d, yyyy")
        } catch (e: Exception) {
            Timber.d(e)
        }

        // Both the plain and "PAYLOAD_" variants of each category map to the same title. Any other
        // value, including a null category, gets the generic messages title.
        val mTitle: String = when (dataPayload.messageCategory) {
            NotificationType.APP_NOTIFICATION.type,
            NotificationType.PAYLOAD_APP_NOTIFICATION.type -> getString(R.string.app_notification)
            NotificationType.MESSAGE_INBOX.type,
            NotificationType.PAYLOAD_MESSAGE_INBOX.type -> getString(R.string.notification_message_thread)
            else -> getString(R.string.messages)
        }
        setupToolbar(mTitle)

        ViewCompat.setAccessibilityHeading(toolbar, true)

        // Without this, onCreateOptionsMenu is not called and the delete item never appears.
        setHasOptionsMenu(true)

        // Open Graph
        val openGraphCache = context?.let { OpenGraphCache(it) }
        val openGraphLoader = OpenGraphLoader(
            openGraphCallback,
            true,
            openGraphCache
        )

        openGraphResult = OpenGraphResult()
        if (dataPayload.viewUrlOption.equals("view_in_app", true)) {
            if (!Utils.isNull(dataPayload.redirectUrl)) {
                    dataPayload.redirectUrl?.let { loadWebContent(it) }
            } else if (!Utils.isNull(dataPayload.media)) {
                dataPayload.media?.let { loadWebContent(it) }
            } else {
                layoutPlay.visibility = View.GONE
            }
        } else {
            if (!Utils.isNull(dataPayload.redirectUrl)) {
                if (!dataPayload.redirectUrl!!.endsWith(".mp4")) {
                    // Runs the Open Graph load in a coroutine off the main thread; its result
                    // arrives through openGraphCallback.
                    GlobalScope.launch {
                        openGraphLoader.load("${dataPayload.redirectUrl}")
                    }
                } else {
                    // Local video Else-Condition
                    showLocalVideo(dataPayload.redirectUrl)
                }
            } else if (!Utils.isNull(dataPayload.media)) {
                // Local video if-condition
                if (!dataPayload.media!!.endsWith(".mp4")) {
                    // OpenGraphLoader  ---- external media(https://)
                    GlobalScope.launch {
                        openGraphLoader.load("${dataPayload.media}")
                    }
                } else {
                    // Local Video .mp4 format
                    showLocalVideo(dataPayload.media)
                }
            } else {
                layoutPlay.visibility = View.GONE
            }
        }

        // Sent after the UI is set up, whichever branch ran, including when the content opens in
        // the WebView.
        markAsRead()

        //to Disable the App Locks
        Constants.isLocked = false
        // Both lock flags are cleared each time this screen is created.
        Constants.SHOW_PASS_LOCK = false
        // Attached last, after every preview path has started, so the first tap uses whichever
        // target the asynchronous loads have set so far.
        setPlayClickListener()
        return view
    }

    /**
     * Shows the video preview at once: play button, landscape thumbnail area and link text.
     * Meanwhile a coroutine decodes a frame. The frame is posted to the main looper and applied
     * only if the fragment is still added. If no frame comes back, a toast is shown, but the play
     * button stays usable because url was already set.
     */
    private fun showLocalVideo(redirectUrl: String?) {
        url = redirectUrl!!
        GlobalScope.launch {
            val videoFrame = redirectUrl?.let { getVideoFrame(it) }
            Handler(Looper.getMainLooper()).post {
                // The fragment may have been removed while the frame was decoding; getString and
                // the views must not be used once it is detached.
                if (!isAdded) return@post
                videoFrame?.let {
                    ivThumbnailLandscape.setImageBitmap(it)
                } ?: run {
                    Toast.makeText(
                        context,
                        getString(R.string.play_video_message),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        ivThumbnailPortrait.visibility = View.GONE
        ivPlayButton.visibility = View.VISIBLE
        ivThumbnailLandscape.visibility = View.VISIBLE
        clMediaDetails.visibility = View.VISIBLE
        tvMediaUrl.text = redirectUrl
        tvMediaUrl.visibility = View.VISIBLE
    }

    private fun setPlayClickListener() {
        ivPlayButton.setOnClickListener { view ->
            onPlayClicked(view)
        }
    }

    private fun loadVideoPathCheck(mainLooper: Looper) {
        // Fetches the thumbnail for local file paths and http(s) urls
        GlobalScope.launch {
            var thumbnail: Bitmap? = null
            try {
                val targetUrl = when {
                    !Utils.isNull(dataPayload.redirectUrl) -> dataPayload.redirectUrl
                    !Utils.isNull(dataPayload.media) -> dataPayload.media
                    else -> null
                }

                if (targetUrl.isNullOrEmpty()) {
                    layoutPlay.visibility = View.GONE
                } else {
                    // A relative path, or an absolute path whose file is missing, is not treated
                    // as a file.
                    val isFilePath = targetUrl.startsWith("/") && File(targetUrl).exists()
                    val isHttpUrl = targetUrl.startsWith("http://") || targetUrl.startsWith("https://")
                    if (isFilePath || isHttpUrl) {
                        thumbnail = getVideoFrame(targetUrl)
                    } else {
                        Timber.d("Invalid video path for MediaMetadataRetriever: $targetUrl")
                    }
                }
            } catch (t: Throwable) {
                // getVideoFrame already catches Exception, so this sees Errors or failures outside
                // it. Such a failure opens the link in the WebView, and then showLoadedThumbnail
                // is still posted below.
                requireActivity().runOnUiThread {
                    // loading in webview
                    loadMediaOrHide()
                }
                Timber.d(t)
            }
            Handler(mainLooper).post {
                // Update UI on the main thread
                showLoadedThumbnail(thumbnail)
            }
        }
    }

    /**
     * Opens whichever of redirectUrl and media is present in the WebView, or hides the play area
     * when neither is.
     */
    private fun loadMediaOrHide() {
        val redirectUrl = when {
            !Utils.isNull(dataPayload.redirectUrl) -> dataPayload.redirectUrl
            !Utils.isNull(dataPayload.media) -> dataPayload.media
            else -> null
        }
        if (redirectUrl.isNullOrEmpty()) {
            layoutPlay.visibility = View.GONE
        } else {
            loadWebContent(redirectUrl)
        }
    }

    /**
     * A non-null frame becomes the landscape thumbnail with a play button. In every case the
     * spinner and overlay are hidden and url is reset to the payload link, redirect first. After
     * this, play targets the payload link rather than an Open Graph url, and an empty link hides
     * the play area.
     */
    private fun showLoadedThumbnail(thumbnail: Bitmap?) {
        if (thumbnail != null) {
            ivThumbnailLandscape.visibility = View.VISIBLE
            ivThumbnailPortrait.visibility = View.GONE
            ivThumbnailLandscape.setImageBitmap(thumbnail)
            ivPlayButton.visibility = View.VISIBLE
        }
        childLayoutPlay.visibility = View.GONE
        progressBar.visibility = View.GONE
        url = when {
            !Utils.isNull(dataPayload.redirectUrl) -> "${dataPayload.redirectUrl}"
            !Utils.isNull(dataPayload.media) -> "${dataPayload.media}"
            else -> ""
        }
        if (url.isEmpty()) {
            layoutPlay.visibility = View.GONE
        }
    }

    /**
     * Receives the Open Graph lookup result. With no image, it shows the spinner and overlay and
     * falls back to frame extraction. With an image, Picasso loads it into the landscape
     * thumbnail, showing the same placeholder while loading and on error, and url becomes the
     * result's url or "". The title and domain views are shown only when their text is not blank.
     */
    private val openGraphCallback = object: OpenGraphCallback {
        override fun onSuccess(openGraphResult: OpenGraphResult) {
            if (openGraphResult.image.isNullOrEmpty()) {
                progressBar.visibility = View.VISIBLE
                childLayoutPlay.visibility = View.VISIBLE
                ivThumbnailLandscape.visibility = View.GONE
                ivThumbnailPortrait.visibility = View.GONE
                // Video Paths(Local files) ---- Mobile-file / Web-Media
                loadVideoPathCheck(Looper.getMainLooper())
                clMediaDetails.visibility = View.VISIBLE
            } else {
                layoutPlay.visibility = View.VISIBLE
                ivPlayButton.visibility = View.VISIBLE
                ivThumbnailLandscape.visibility = View.VISIBLE

                val imageRequestBuilder = Picasso.get()
                        .load(openGraphResult.image)
                    .placeholder(R.drawable.img_thumbnail_preview_placeholder)
                    .error(R.drawable.img_thumbnail_preview_placeholder)
                imageRequestBuilder.into(ivThumbnailLandscape)
                url = openGraphResult.url ?: ""
                clMediaDetails.visibility = View.VISIBLE
            }
            tvMediaTitle.visibility = if(openGraphResult.title.isNullOrBlank()) View.GONE else View.VISIBLE
            tvDomain.visibility =  if(openGraphResult.domain.isNullOrBlank()) View.GONE else View.VISIBLE

            tvMediaUrl.text = url
            tvMediaUrl.visibility = View.VISIBLE
            tvMediaTitle.text = openGraphResult.title ?: ""
            tvDomain.text = openGraphResult.domain ?: ""
        }

        // The error text is ignored. The spinner stays up while loadThumbnail tries a video frame,
        // and if that fails too, the link ends up in the WebView.
        override fun onError(error: String) {
            progressBar.visibility = View.VISIBLE
            ivThumbnailLandscape.visibility = View.GONE
            ivThumbnailPortrait.visibility = View.GONE
            loadThumbnail(Looper.getMainLooper())
        }
    }

    /**
     * Unlike loadVideoPathCheck, this passes the chosen link to getVideoFrame without checking
     * whether it is a path or an http(s) URL. Failures give a null frame, which showThumbnail
     * turns into the WebView fallback.
     */
    private fun loadThumbnail(mainLooper: Looper) {
        GlobalScope.launch {
            // Image Paths(Local files) ---- Mobile-file / Web-Media
            var thumbnail: Bitmap? = null
            try {
                if (!Utils.isNull(dataPayload.redirectUrl)) {
                    thumbnail = dataPayload.redirectUrl?.let { getVideoFrame(it) }
                } else if (!Utils.isNull(dataPayload.media)) {
                    thumbnail = dataPayload.media?.let { getVideoFrame(it) }
                } else {
                    layoutPlay.visibility = View.GONE
                }
            } catch (t: Throwable) {
                Timber.d(t)
            }
            Handler(mainLooper).post {
                // Update UI on the main thread
                showThumbnail(thumbnail)
            }
        }
    }

    /**
     * Called on the main thread, so runOnUiThread runs applyPayloadUrl immediately. A null frame
     * therefore opens the WebView before the spinner and overlay are hidden. Afterwards url is
     * reset to redirectUrl, else media, and the play area is hidden when both are absent.
     */
    private fun showThumbnail(thumbnail: Bitmap?) {
        if (thumbnail != null) {
            ivThumbnailLandscape.visibility = View.VISIBLE
            ivThumbnailPortrait.visibility = View.GONE
            ivThumbnailLandscape.setImageBitmap(thumbnail)
            ivPlayButton.visibility = View.VISIBLE
            ivThumbnailLandscape.visibility = View.VISIBLE
        } else {
            // once no-thumbnail is fetched then loading into Webview
            requireActivity().runOnUiThread {
                applyPayloadUrl()
            }
        }
        childLayoutPlay.visibility = View.GONE
        progressBar.visibility = View.GONE
        if (!Utils.isNull(dataPayload.redirectUrl)) {
            url = "${dataPayload.redirectUrl}"
        } else if (!Utils.isNull(dataPayload.media)) {
            url = "${dataPayload.media}"
        } else {
            layoutPlay.visibility = View.GONE
        }
    }

    /**
     * Same redirect-then-media choice as loadMediaOrHide, but it checks each field with
     * Utils.isNull instead of testing the chosen string for emptiness.
     */
    private fun applyPayloadUrl() {
        if (!Utils.isNull(dataPayload.redirectUrl)) {
            dataPayload.redirectUrl?.let { loadWebContent(it) }
        } else if (!Utils.isNull(dataPayload.media)) {
            dataPayload.media?.let { loadWebContent(it) }
        } else {
            layoutPlay.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items already in the menu from being duplicated when this menu is
        // inflated again.
        menu.clear()
        inflater.inflate(R.menu.notification_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
        // Runs after inflation and super, so the text-size change reaches every item now in the
        // menu.
        Utils.getIncreasedSizeMenuItemText(requireActivity(), menu)
    }

    /**
     * Delete only asks for confirmation. OK sends "archive", and the local row is removed later,
     * in the success handler. The method always returns the superclass result, so the selection is
     * not marked as consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            // Alert Dialog
            DialogBox(
                requireActivity(),
                requireActivity().resources.getString(R.string.notification_archival_confirmation_text),
                requireActivity().resources.getString(R.string.notification_delete_title),
                requireActivity().resources.getString(R.string.ok),
                requireActivity().resources.getString(R.string.cancel),
                object : IDialogBoxListener {
                    // Any exception while building or sending the archive request is logged, and
                    // the dialog simply closes.
                    override fun onDialogOkPressed() {
                        try {
                            // To archive (delete) notifications on devices
                            val notificationId = dataPayload.notificationId
                            if (notificationId != null) {
                                sendNotificationAction(
                                    Utils.getVersionCodeName(requireActivity(), false),
                                    requireActivity().resources.getString(R.string.app_type),
                                    notificationId,
                                    preferences.getString(requireActivity(), "USER_TOKEN"),
                                    preferences.getString(
                                        requireActivity(),
                                        "DEVICE_TOKEN"
                                    ),
                                    "archive",
                                    DateFormats().currentTimestamp()
                                )
                            }

                        } catch (e: Exception) {
                            Timber.d(e)
                        }
                    }

                    override fun getListSelectData(
                        position: Int,
                        selectData: String,
                        selectDataUrl: String,
                        organization: Organization
                    ) {

                    }

                    override fun getInputData(input: CharSequence) {

                    }

                    override fun onDialogCancelPressed() {}
                }
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When the error code is in ErrorCodeJson.errorsCodeList and "SUCCESS_DASHBOARD" is stored
     * non-empty, the device-unlink flow runs. Otherwise a snackbar shows the message looked up
     * from the assets error table. Example: a listed code with an empty "SUCCESS_DASHBOARD" still
     * gets only the snackbar.
     */
    @Subscribe
    fun onUpdateNotificationDataErrorEvent(updateNotificationErrorEvent: UpdateErrorResult) {
        val isErrorUnLinkDevice = ErrorCodeJson.errorsCodeList.contains(
            updateNotificationErrorEvent.errorCode
        )
        if (isErrorUnLinkDevice && preferences.getString(
                requireActivity(),
                "SUCCESS_DASHBOARD"
            ).isNotEmpty()
        ) {
            Utils.unLinkDeviceFromOtherDevice(
                requireActivity(),
                preferences,
                updateNotificationErrorEvent.errorCode,
                updateNotificationErrorEvent.errorMessage,
                coordinatorLayout
            )
        } else {
            Utils.showSnackBar(
                coordinatorLayout, ErrorCodeJson
                    .getJsonErrorMsgFromAssetsFolderError(
                        requireActivity(),
                        updateNotificationErrorEvent.errorCode,
                        updateNotificationErrorEvent.errorMessage
                    ), true
            )
        }
    }

    /**
     * Acts only when status equals "success" (any case) and action is exactly "archive". Responses
     * to "read" fall through with no effect. On a match, the local row is deleted by id, the
     * server message is shown, and the dashboard opens 1000 ms later on the main looper.
     */
    @Subscribe
    fun onUpdateNotificationDataResponseEvent(updateNotificationResponseEvent: UpdateNotificationResult) {
        try {
            val response = updateNotificationResponseEvent.response
            if (response.status.equals("success", ignoreCase = true) && response.action == "archive"
            ) {
                //delete in local db
                val notificationId = dataPayload.notificationId
                if (notificationId == null) {
                    Timber.e("Notification ID is null. Cannot proceed with deletion.")
                } else {
                    DatabaseHelperDashBoardInfo.getInstance(
                        requireContext().applicationContext
                    ).deleteNotificationById(notificationId)
                    Utils.showMessage(response.message, requireActivity(), false)

                    // Post a delayed task to launch the dashboard
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({ launchDashboardDelayed() }, 1000)
                }
            }
        } catch (e: Exception) {
            Timber.e("Error processing update notification response event: $e")
        }
    }

    /**
     * Used from onPageFinished before the fragment is popped. The !! throws when the activity has
     * no action bar, and the caller's try/catch swallows that.
     */
    fun setHomeIndicator() {
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar!!.setHomeAsUpIndicator(R.drawable.icon_close)
    }

    companion object {
        /**
         * Tag for this fragment's Timber output.
         */
        private const val TAG = "PushNotification"

        // Grabs a frame of the video at the given path or url
        private fun getVideoFrame(path: String): Bitmap? {
            var bmp: Bitmap? = null
            var retriever: MediaMetadataRetriever? = null
            try {
                retriever = MediaMetadataRetriever()
                retriever.setDataSource(path, HashMap())
                bmp = retriever.frameAtTime
            } catch (e: Exception) {
                Timber.d(e)
            } finally {
                retriever?.release()
            }
            return bmp
        }
    }
}
