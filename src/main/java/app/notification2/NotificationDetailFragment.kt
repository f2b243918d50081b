/*
 * Shows one notification handed over in the fragment arguments: its title, a formatted date and a
 * message body with tappable links, plus either an in-app web page or a media preview built from
 * the notification's redirect or media link. createContentView reads the arguments, binds the
 * views through onViewReady, sets the action-bar title and then chooses a path. With "view_in_app"
 * it loads the link into the WebView. Otherwise it extracts a video frame for links ending in
 * .mp4, or runs an Open Graph lookup whose callback fills the preview card. The play button opens
 * mUrl in the video player or the browser, and the archive menu item confirms in a dialog, sends
 * an update request and reacts to its result in the two @Subscribe handlers.
 */
package app.notification2

import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.util.Patterns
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.dorbedex.dorbedex.R
import opengraph.OpenGraphCallback
import opengraph.OpenGraphLoader
import opengraph.OpenGraphCache
import opengraph.OpenGraphResult
import app.notification.UpdateErrorResult
import app.notification.UpdateNotificationFetcher
import app.notification.UpdateNotificationResult
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment
import com.squareup.otto.Subscribe
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.dorbedex.dorbedex.MediaPlayerActivity
import com.notification.model.Notification
import com.zenmedex.model.Organization
import com.squareup.picasso.Picasso
import com.utilities.DateFormats
import com.utilities.DialogBox
import com.utilities.ErrorCodeJson
import com.utilities.IDialogBoxListener
import com.utilities.NotificationType
import com.utilities.Utils
import com.utilities.UtilsNew
import java.util.Locale
import java.util.regex.Pattern
import timber.log.Timber
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import android.media.MediaMetadataRetriever
import androidx.fragment.app.Fragment

/**
 * Every lateinit view field is assigned only in onViewReady, which createContentView calls right
 * after inflating, so no member that touches those fields may run before that point.
 */
class NotificationDetailFragment : BaseFragment() {
  /**
   * Filled by readArguments from the "NOTIFICATION_MODEL" argument and read by nearly every
   * method, including the nested task classes through their inner-class access.
   */
  internal lateinit var mNotification: Notification

  private lateinit var mCoordinatorLayout: CoordinatorLayout
  internal lateinit var mImageViewThumbnailPortrait: ImageView
  internal lateinit var mImageViewThumbnailLandscape: ImageView
  internal lateinit var mImageViewPlayButton: ImageView
  internal lateinit var mProgressBar: ProgressBar
  private lateinit var mWebView: WebView

  /**
   * Target of the play button. It is set from an Open Graph result, from an .mp4 redirect or media
   * link, or by the nested tasks, and it can stay unset, which onPlayClicked checks with
   * isInitialized before reading it.
   */
  internal lateinit var mUrl: String
  /**
   * These preview-card views are written only by openGraphListener; they keep their layout state
   * when no Open Graph lookup runs.
   */
  internal lateinit var tvMediaTitle: AppCompatTextView
  internal lateinit var tvMediaUrl: AppCompatTextView
  internal lateinit var tvDomain: AppCompatTextView
  internal lateinit var clMediaDetails: ConstraintLayout

  private lateinit var mTexViewDetailInstituteName: TextView
  private lateinit var mRelativeChildLayoutPlay: RelativeLayout
  /**
   * Container of the whole preview area; it is hidden when the notification has neither a redirect
   * link nor a media link.
   */
  internal lateinit var mRelativeLayoutPlay: RelativeLayout

  /**
   * Empty until readArguments finds "NOTIFICATION_TYPE"; the empty value falls to the else branch
   * in createContentView, giving the generic notification title.
   */
  private var notificationType = ""
  private var prefs = EncryptedPrefs()

  /**
   * Receives the Open Graph results for links that do not end in .mp4. With an image it shows the
   * landscape thumbnail, the play button and the url; without one it shows the plain play layout
   * and hides both thumbnails. Both paths show the title and description.
   */
  private val openGraphListener: OpenGraphCallback = object : OpenGraphCallback {
    override fun onSuccess(openGraphResult: OpenGraphResult) {
      // Both a null image and an empty one count as having no image.
      if (openGraphResult.image != null && !openGraphResult.image.equals("")) {
        mRelativeLayoutPlay.visibility = View.VISIBLE
        mImageViewPlayButton.visibility = View.VISIBLE
        mImageViewThumbnailLandscape.visibility = View.VISIBLE
        // The placeholder is shown while loading and again if the image fails, so the thumbnail
        // slot is never left blank.
        Picasso.get()
          .load(openGraphResult.image)
          .placeholder(R.drawable.video_placeholder)
          .error(R.drawable.video_placeholder)
          .into(mImageViewThumbnailLandscape)

        // toString turns a null url into the text "null", which is then shown and later used by
        // onPlayClicked.
        mUrl = openGraphResult.url.toString()
        tvMediaUrl.visibility = View.VISIBLE
        tvMediaUrl.text = mUrl

        // The hide-then-show sequence ends with the card, title and description all visible,
        // whether or not the result carries a title or description.
        clMediaDetails.visibility = View.GONE
        tvMediaTitle.visibility = View.GONE
        tvDomain.visibility = View.GONE

        openGraphResult.title?.trim()
        clMediaDetails.visibility = View.VISIBLE
        tvMediaTitle.visibility = View.VISIBLE
        tvMediaTitle.text = openGraphResult.title

        openGraphResult.description?.trim()
        clMediaDetails.visibility = View.VISIBLE
        tvDomain.visibility = View.VISIBLE
        tvDomain.setText(openGraphResult.description)
      } else {
        // The spinner is shown here and hidden again by the posted Runnable below, so it only
        // flashes.
        mProgressBar.visibility = View.VISIBLE
        mRelativeChildLayoutPlay.visibility = View.VISIBLE
        mImageViewThumbnailLandscape.visibility = View.GONE
        mImageViewThumbnailPortrait.visibility = View.GONE
        val mainLooper = Looper.getMainLooper()
        // The coroutine only queues a Runnable on the main looper, so the progress bar is hidden
        // on the main thread whichever thread delivered this callback.
        GlobalScope.launch {
          Handler(mainLooper).post {
            mProgressBar.visibility = View.GONE
          }
        }
        clMediaDetails.visibility = View.GONE
        tvMediaTitle.visibility = View.GONE
        tvDomain.visibility = View.GONE

        openGraphResult.title?.trim()
        clMediaDetails.visibility = View.VISIBLE
        tvMediaTitle.visibility = View.VISIBLE
        tvMediaTitle.text = openGraphResult.title

        openGraphResult.description?.trim()
        clMediaDetails.visibility = View.VISIBLE
        tvDomain.visibility = View.VISIBLE
        tvDomain.setText(openGraphResult.description)
      }
    }

    // Unlike onSuccess, this leaves the card text and mUrl untouched; it only flashes the spinner
    // and hides both thumbnails.
    override fun onError(error: String) {
      mProgressBar.visibility = View.VISIBLE
      mImageViewThumbnailLandscape.visibility = View.GONE
      mImageViewThumbnailPortrait.visibility = View.GONE
      val mainLooper = Looper.getMainLooper()
      GlobalScope.launch {
        Handler(mainLooper).post {
          mProgressBar.visibility = View.GONE
        }
      }
    }
  }
  /**
   * Assigned a new OpenGraphResult in createContentView and read by onPlayClicked. The listener's
   * results arrive as parameters and are not stored here.
   */
  private lateinit var openGraphResult: OpenGraphResult

  // Extracts a preview frame of the video in the background
  fun loadBitmap(videoPath: String): Deferred<Bitmap?> {
    // Runs on Dispatchers.Default under lifecycleScope, so the work is cancelled with the
    // fragment's lifecycle. Callers await the Deferred, and ThumbnailUtils yields null when it
    // cannot build a frame.
    return lifecycleScope.async(Dispatchers.Default) {
      ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND)
    }
  }

  /**
   * Does nothing when the fragment has no arguments, which leaves mNotification unset. With
   * arguments, a missing "NOTIFICATION_MODEL" makes the !! throw.
   */
  private fun readArguments() {
    if (arguments != null) {
      mNotification = requireArguments().getParcelable<Notification>("NOTIFICATION_MODEL")!!
      if (requireArguments().containsKey("NOTIFICATION_TYPE")) {
        notificationType = requireArguments().getString("NOTIFICATION_TYPE").toString()
      }
    }
  }

  private var presenter = UpdateNotificationFetcher()

  /**
   * Adds the stored region and last-message time from EncryptedPrefs to the caller's values and
   * sends an "archive" request for this notification, passing this fragment and the message
   * category. Its only caller is the archive dialog's OK button.
   */
  private fun updateNotificationData(
    mAppVersion: String, mAppType: String, mId: String, mUserToken: String,
    mDeviceToken: String, mTimestamp: String
  ) {
    val defaultRegion: String =
      prefs.getString(activity, "DEFAULT_REGION")
    val lastTimeStamp: String =
      prefs.getString(context, "LAST_MESSAGE_TIME")
    presenter.requestUpdate(
      "alumniid123",
      mAppVersion,
      mAppType,
      mId,
      mUserToken,
      mDeviceToken,
      "archive",
      mTimestamp,
      this,
      defaultRegion,
      lastTimeStamp,
      mNotification.messageCategory.toString()
    )
  }

  /**
   * Swaps the screen over to the WebView: it shows a progress dialog, hides this fragment's menu
   * items and enables multiple windows so that new-window requests reach the chrome client from
   * Utils. Any exception is logged and swallowed.
   */
  private fun loadWebUrl(mUrl: String) {
    try {
      showProgressDialog()
      mWebView.setVisibility(View.VISIBLE)
      setMenuVisibility(false)
      mWebView.getSettings()
      mWebView.getSettings().setSupportMultipleWindows(true)
      mWebView.setWebChromeClient(Utils.redirectWebViewBlankTargetToBrowser())
      mWebView.setWebViewClient(object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
          isCancelable = true
        }

        // hideLoading2 runs for every finished page, including the one that leaves for the
        // external link.
        override fun onPageFinished(view: WebView, url: String) {
          val uri: Uri = Uri.parse(url)
          // A finished url with no scheme makes the !! throw inside this callback, outside the try
          // in loadWebUrl.
          val scheme: String = uri.getScheme()!!
          // Links with this scheme leave the web view and open in the browser or app
          if ("id123" == scheme.lowercase(Locale.ROOT)) {
            // The WebView is hidden and the back arrow reset before this fragment is popped; the
            // link is then handed to Utils using the activity.
            mWebView.setVisibility(View.GONE)
            setBackArrow()
            activity!!.supportFragmentManager.popBackStack()
            Utils.callBrowserOrAppByLink(activity, url)
          }
          hideLoading2()
        }

        // A failed resource only ends the loading indicator; the page stays as the WebView renders
        // it.
        override fun onReceivedError(
          view: WebView,
          request: WebResourceRequest,
          error: WebResourceError
        ) {
          super.onReceivedError(view, request, error)
          hideLoading2()
        }
      })

      val webSettings: WebSettings = mWebView.getSettings()
      UtilsNew.setWebSettings(webSettings)
      // The default cache mode is used when a network is available. Offline it switches to
      // cache-else-network, so pages already cached can still appear.
      mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT)
      if (!Utils.isNetworkAvailable(activity)) {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
      }
      mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
      mWebView.loadUrl(mUrl)
    } catch (e: Exception) {
      Timber.d(e)
    }
  }

  /**
   * Chooses the target in order: a non-empty openGraphResult.url goes to the player, then an mUrl
   * ending in .mp4 goes to the player, and any other mUrl goes to Utils.callBrowserOrAppByLink.
   * Example: with mUrl set to ".../clip.mp4", MediaPlayerActivity starts with it under
   * "VIDEO_URL".
   */
  private fun onPlayClicked() {
    if (openGraphResult.url != null && !openGraphResult.url.equals("")) {
      Utils.startActivity(
        activity, MediaPlayerActivity::class.java, Bundle(), "VIDEO_URL",
        openGraphResult.url, true, ""
      )
      return
    }
    // If neither an Open Graph URL nor an .mp4 link set mUrl, there is nothing to open.
    if (!::mUrl.isInitialized) {
      return
    }
    if (mUrl.endsWith(".mp4")) {
      Utils.startActivity(
        activity, MediaPlayerActivity::class.java, Bundle(), "VIDEO_URL",
        mUrl, true, ""
      )
    } else {
      Utils.callBrowserOrAppByLink(context, mUrl)
    }
  }

  /**
   * Turns on the up and home buttons and sets a title made bold by one StyleSpan covering 0 to
   * length. It throws if the activity or its support action bar is null.
   */
  private fun setActionBarTitle(mTitle: String) {
    val activity: AppCompatActivity? = activity as AppCompatActivity?
    activity!!.getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
    val compatActivity: AppCompatActivity? = activity as AppCompatActivity?
    compatActivity!!.getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
    val spannableTitleToolBar = SpannableString(mTitle)
    spannableTitleToolBar.setSpan(
      StyleSpan(Typeface.BOLD),
      0,
      spannableTitleToolBar.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    (activity as AppCompatActivity?)?.supportActionBar!!.title = spannableTitleToolBar
  }

  private fun linkifyDescription(mDescription: TextView) {
    Linkify.addLinks(
      mDescription,
      Patterns.PHONE, "tel:",
      Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter
    )
    // LinkMovementMethod makes the URLSpans respond to taps; without it the links would be
    // coloured but inert.
    mDescription.movementMethod = LinkMovementMethod.getInstance()
    mDescription.setLinkTextColor(requireActivity().resources.getColor(R.color.link_color))
    Linkify.addLinks(
      mDescription,
      Patterns.EMAIL_ADDRESS, "mailto:"
    )
    mDescription.setLinkTextColor(requireActivity().resources.getColor(R.color.link_color))
    val compile: Pattern = Patterns.WEB_URL
    Linkify.addLinks(mDescription, compile, "https://")
    mDescription.setLinkTextColor(requireActivity().resources.getColor(R.color.link_color))
    Linkify.addLinks(mDescription, compile, "http://")
    mDescription.setLinkTextColor(requireActivity().resources.getColor(R.color.link_color))
  }

  /**
   * Binds every view and fills the title, date and description from mNotification, so
   * readArguments must already have run. A null view makes the first !! throw.
   */
  override fun onViewReady(view: View?) {

    mWebView = view?.findViewById<WebView>(R.id.web_view)!!


    mCoordinatorLayout = view.findViewById(R.id.coordinatorLayout)

    mImageViewThumbnailPortrait = view.findViewById(R.id.video_thumbnail_portrait)

    mImageViewThumbnailLandscape = view.findViewById(R.id.video_thumbnail_landscape)

    mProgressBar = view.findViewById(R.id.progress_view)

    mRelativeLayoutPlay = view.findViewById(R.id.layout_of_play)
    mRelativeChildLayoutPlay = view.findViewById(R.id.child_layout_of_play)
    mRelativeChildLayoutPlay.setBackgroundResource(R.color.play_background)
    tvMediaTitle = view.findViewById(R.id.tvMediaTitle)
    tvMediaUrl = view.findViewById(R.id.tvMediaUrl)
    tvDomain = view.findViewById(R.id.tvDomain)

    clMediaDetails = view.findViewById(R.id.clMediaDetails)

    mTexViewDetailInstituteName = view.findViewById(R.id.detail_institute_name)
    // The notification title goes into the institute-name view; the action bar gets the type-based
    // title instead.
    mTexViewDetailInstituteName.setText(mNotification.title)

    val mDate = view.findViewById<TextView>(R.id.detail_date)

    try {
      mDate.setText(
        DateFormats().convertIsoFormatToDateAsDateFormat(
          mNotification.sentAt?.replace("Z", "+0000"),
          "MMM d, yyyy"
        )
      )
    } catch (e: Exception) {
      Timber.d(e)
    }

    val mDescription = view.findViewById<TextView>(R.id.detail_description)
    val message = mNotification.fullMessage
    if (message != null) {
      message.trim()
    }
    mDescription.setVisibility(View.VISIBLE)
    // The full message is shown as received; null leaves the view empty.
    mDescription.setText(mNotification.fullMessage)
    linkifyDescription(mDescription)

    mImageViewPlayButton = view.findViewById(R.id.play_button)
    mImageViewPlayButton.setOnClickListener(View.OnClickListener { onPlayClicked() })
  }

  override fun createContentView(
    inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?
  ): View? {
    // readArguments must run before onViewReady, because onViewReady reads mNotification.
    val view: View = inflater!!.inflate(R.layout.fragment_notification_detail, container, false)
    readArguments()
    onViewReady(view)
    // Maps the type argument to a title resource; any unmatched value, including the empty
    // default, gives R.string.notification.
    val title: String = getString(
      when (notificationType) {
        NotificationType.APP_NOTIFICATION.type -> R.string.app_notification
        NotificationType.MESSAGE_INBOX.type -> R.string.message_inbox
        else -> R.string.notification
      }
    )
    setActionBarTitle(title)
    setHasOptionsMenu(true)

    // The cache exists only when a context is present; otherwise the loader receives null.
    var ogTags: OpenGraphCache? = context?.let { OpenGraphCache(it) }
    val openGraphFetcher = OpenGraphLoader(openGraphListener, true, ogTags)
    // A new empty result is set here, so onPlayClicked can read it before any lookup finishes.
    openGraphResult = OpenGraphResult()

    // For "view_in_app" (case-insensitive) the redirect link wins over media, and with neither
    // link the preview area is hidden. The elvis returns also cover a null that the isNull check
    // let through.
    if (mNotification.viewUrlOption.equals("view_in_app", ignoreCase = true)) {
      if (!Utils.isNull(mNotification.redirectUrl)) {
        loadWebUrl(mNotification.redirectUrl ?: return view)
        return view
      } else if (!Utils.isNull(mNotification.media)) {
        loadWebUrl(mNotification.media ?: return view)
        return view
      } else {
        mRelativeLayoutPlay.setVisibility(View.GONE)
        return view
      }
    } else {
      lifecycleScope.launch(Dispatchers.Default) {
        if (Utils.isNull(mNotification.redirectUrl)) {
          if (Utils.isNull(mNotification.media)) {
            // View changes are sent to Dispatchers.Main because this block runs on Default.
            lifecycleScope.launch(Dispatchers.Main) {
              mRelativeLayoutPlay.visibility = View.GONE
            }
          } else if (mNotification.media!!.endsWith(".mp4")) {
            // await suspends this coroutine until the frame is ready or null; mUrl is then set off
            // the main thread before the image is posted.
            val bitmap: Bitmap? = mNotification.media?.let { loadBitmap(it).await() }
            mUrl = mNotification.media!!
            lifecycleScope.launch(Dispatchers.Main) {
              mImageViewThumbnailLandscape.setImageBitmap(bitmap)
            }
          } else {
            // The lookup runs in GlobalScope, so it is not cancelled with the fragment, and its
            // listener callbacks still write to these views.
            GlobalScope.launch {
              openGraphFetcher.load(mNotification.media!!)
            }
          }
        } else if (!mNotification.redirectUrl!!.endsWith(".mp4")) {
          GlobalScope.launch {
            openGraphFetcher.load(mNotification.redirectUrl!!)
          }
        } else {
          val bitmap: Bitmap? = mNotification.redirectUrl?.let { loadBitmap(it).await() }
          mUrl = mNotification.redirectUrl!!
          lifecycleScope.launch(Dispatchers.Main) {
            mImageViewThumbnailLandscape.setImageBitmap(bitmap)
          }
        }
      }
    }

    return view
  }

  /**
   * The menu is cleared first so that items from earlier inflations do not pile up; the enlarged
   * item text is applied after inflation.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    menu.clear()
    inflater.inflate(R.menu.menu_notification_detail, menu)
    super.onCreateOptionsMenu(menu, inflater)
    Utils.getIncreasedSizeMenuItemText(activity, menu)
  }

  /**
   * Only the archive item opens a confirmation dialog. The method always returns the superclass
   * result, so this item is not reported as consumed here.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.action_archive) {
      DialogBox(activity, requireActivity().resources.getString(R.string.archive_title),
        requireActivity().resources.getString(R.string.archive_message),
        requireActivity().resources.getString(R.string.yes),
        requireActivity().resources.getString(R.string.no),
        object : IDialogBoxListener {
          override fun onDialogOkPressed() {
            try {
              // A null notification id, or any other exception while collecting the values, is
              // logged, and no request is sent.
              updateNotificationData(
                Utils.getVersionCodeName(getActivity(), false),
                activity!!.resources.getString(R.string.app_type),
                mNotification.id!!,
                prefs.getString(activity, "USER_TOKEN"),
                prefs.getString(activity, "DEVICE_TOKEN"),
                DateFormats().currentTimestamp()
              )
            } catch (e: Exception) {
              Timber.d(e)
            }
          }

          // Cancel and the list and input callbacks are empty; only OK acts.
          override fun onDialogCancelPressed() {
          }

          override fun getListSelectData(
            i: Int,
            selectData: String,
            selectDataUrl: String,
            organization: Organization
          ) {
          }

          override fun getInputData(input: CharSequence) {
          }
        }
      )
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * When the error code is in ErrorCodeJson's list and "SUCCESS_DASHBOARD" is stored non-empty,
   * the device-unlink flow takes over. In every other case a snackbar shows the message looked up
   * for that code.
   */
  @Subscribe
  fun onUpdateNotificationDataErrorEvent(updateNotificationErrorEvent: UpdateErrorResult) {
    if (ErrorCodeJson.errorsCodeList
        .contains(updateNotificationErrorEvent.errorCode)
    ) {
      if (prefs.getString(activity, "SUCCESS_DASHBOARD").length > 0) {
        Utils.unLinkDeviceFromOtherDevice(
          activity, prefs, updateNotificationErrorEvent.errorCode,
          updateNotificationErrorEvent.errorMessage, mCoordinatorLayout
        )
        return
      }
    }
    Utils.showSnackBar(
      mCoordinatorLayout, ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
        activity, updateNotificationErrorEvent.errorCode,
        updateNotificationErrorEvent.errorMessage
      ), true
    )
  }

  /**
   * On a "success" status (case-insensitive) it deletes the local notification row, then after
   * 1000 ms shows the server message and pops the back stack while still added. Every exception is
   * swallowed.
   */
  @Subscribe
  fun onUpdateNotificationDataResponseEvent(updateNotificationResponseEvent: UpdateNotificationResult) {
    try {
      if (updateNotificationResponseEvent.response.status.equals("success", ignoreCase = true)) {
        val instance = DatabaseHelperDashBoardInfo.getInstance(activity)
        instance.deleteNotificationById(mNotification.id)
        // Handler() with no looper binds to the calling thread's looper, so this handler must be
        // delivered on a thread that has one.
        val handler = Handler()
        handler.postDelayed({
          try {
            Utils.showMessage(
              updateNotificationResponseEvent.response.message, requireActivity(),
              false
            )
            if (isAdded && isAdded) {
              requireFragmentManager().popBackStack()
            }
          } catch (exception: Exception) {
          }
        }, 1000)
      }
    } catch (exception: Exception) {
    }
  }

  /**
   * Replaces the up indicator with R.drawable.poster_time; it throws if the activity has no
   * support action bar.
   */
  fun setBackArrow() {
    val compatActivity: AppCompatActivity = requireActivity() as AppCompatActivity
    compatActivity.supportActionBar!!.setHomeAsUpIndicator(R.drawable.poster_time)
  }

  companion object {}

    /**
     * Groups two task classes that read the enclosing fragment's mNotification and loadBitmap
     * through inner access. Each also receives a fragment reference and a looper, and posts its
     * view updates to that looper.
     */
    inner class UpdateTasks {








        /**
         * run prefers the redirect link to media, awaits a frame, logs failures and then posts
         * refreshThumbnailViews to handlerLooper. The no-link branch changes a view directly, so
         * run must then be on the main thread.
         */
        inner class PlayerUpdateTask(val fragment: NotificationDetailFragment, val handlerLooper: Looper) {
            suspend fun run() {
                var loadingBitmap: Bitmap? = null

                try {
                    loadingBitmap = if (!Utils.isNull(mNotification.redirectUrl)) {
                        mNotification.redirectUrl?.let { loadBitmap(it).await() }
                    }
                    else if (!Utils.isNull(mNotification.media)) {
                        mNotification.media?.let { loadBitmap(it).await() }
                    }
                    else {
                        mRelativeLayoutPlay.visibility = View.GONE
                        null
                    }
                }
                catch (ex: Throwable) {
                    try {
                        Timber.d(ex)
                    } catch (ex: Throwable) {
                        // If logging fails, open the link directly instead.
                        activity?.runOnUiThread {
                            openRedirectOrMedia(this@NotificationDetailFragment)
                        }
                        Timber.d(ex)
                    }
                }

                // The final result is copied into a read-only value for the posted lambda.
                val newLoadingBitmap = loadingBitmap
                val handler = Handler(handlerLooper)
                handler.post {
                    refreshThumbnailViews(newLoadingBitmap, fragment)
                }
            }

            /**
             * Uses the same link priority as createContentView's in-app branch: redirect link,
             * then media, else the preview area is hidden.
             */
            private fun openRedirectOrMedia(fragment: NotificationDetailFragment) {
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    mNotification.redirectUrl?.let { fragment.loadWebUrl(it) } ?: return
                }
                else if (!Utils.isNull(mNotification.media)) {
                    mNotification.media?.let{ fragment.loadWebUrl(it) } ?: return
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }

            /**
             * Shows the landscape thumbnail and the play button even when the bitmap is null. It
             * then sets mUrl with the redirect-over-media priority so the play button has a
             * target.
             */
            private fun refreshThumbnailViews(newLoadingBitmap: Bitmap?, fragment: NotificationDetailFragment) {
                if (newLoadingBitmap != null) {
                    fragment.mImageViewThumbnailLandscape.setImageBitmap(newLoadingBitmap)
                }
                fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                fragment.mImageViewThumbnailPortrait.visibility = View.GONE

                fragment.mImageViewPlayButton.visibility = View.VISIBLE

                fragment.mRelativeChildLayoutPlay.visibility = View.GONE
                fragment.mProgressBar.visibility = View.GONE
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    fragment.mUrl = mNotification.redirectUrl.toString()
                }
                else if (!Utils.isNull(mNotification.media)) {
                    fragment.mUrl = mNotification.media.toString()
                }
                else {
                    return
                }
            }
        }
        /**
         * Same extraction flow as PlayerUpdateTask, except that a null bitmap sends the link to
         * the WebView instead of showing an empty thumbnail.
         */
        inner class ThumbnailUpdateTask(val fragment: NotificationDetailFragment, val handlerLooper: Looper) {
            suspend fun run() {
                var loadingBitmap: Bitmap? = null
                try {
                    loadingBitmap = if (!Utils.isNull(mNotification.redirectUrl)) {
                        mNotification.redirectUrl?.let { loadBitmap(it).await() }
                    }
                    else if (!Utils.isNull(mNotification.media)) {
                        mNotification.media?.let { loadBitmap(it).await() }
                    }
                    else {
                        mRelativeLayoutPlay.visibility = View.GONE
                        null
                    }
                }
                catch (ex: Throwable) {
                    Timber.d(ex)
                }
                val newLoadingBitmap = loadingBitmap
                val handler = Handler(handlerLooper)
                handler.post {
                    refreshThumbnailViews(newLoadingBitmap, fragment)
                }
            }

            /**
             * A frame shows the thumbnail and the play button. Without one, openRedirectOrMedia is
             * queued with runOnUiThread, which does nothing if the fragment has no activity.
             */
            private fun refreshThumbnailViews(newLoadingBitmap: Bitmap?, fragment: NotificationDetailFragment) {
                if (newLoadingBitmap != null) {
                    fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                    fragment.mImageViewThumbnailPortrait.visibility = View.GONE
                    fragment.mImageViewThumbnailLandscape.setImageBitmap(newLoadingBitmap)
                    fragment.mImageViewPlayButton.visibility = View.VISIBLE
                    fragment.mImageViewThumbnailLandscape.visibility = View.VISIBLE
                    fragment.mProgressBar.visibility = View.GONE
                }
                else {
                    fragment.activity?.runOnUiThread {
                        openRedirectOrMedia(fragment)
                    }
                }
                // These lines run for both outcomes. A notification with neither link also hides
                // the preview area.
                fragment.mRelativeChildLayoutPlay.visibility = View.GONE
                fragment.mProgressBar.visibility = View.GONE
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    fragment.mUrl = mNotification.redirectUrl.toString()
                }
                else if (!Utils.isNull(mNotification.media)) {
                    fragment.mUrl = mNotification.media.toString()
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }

            private fun openRedirectOrMedia(fragment: NotificationDetailFragment) {
                if (!Utils.isNull(mNotification.redirectUrl)) {
                    mNotification.redirectUrl?.let { fragment.loadWebUrl(it) } ?: return
                }
                else if (!Utils.isNull(mNotification.media)) {
                    mNotification.media?.let{ fragment.loadWebUrl(it) } ?: return
                }
                else {
                    mRelativeLayoutPlay.visibility = View.GONE
                    return
                }
            }
        }
    }

    /**
     * Reads one frame from a url with MediaMetadataRetriever; the empty headers map selects the
     * network data-source overload. getFrameAtTime() with no time returns a representative frame.
     * Any exception leaves the result null, and run does not switch dispatchers, so the caller
     * chooses the thread that blocks.
     */
    inner class VideoFrameFetcher(val url: String) {
        suspend fun run(): Bitmap? {
            var bitmap: Bitmap? = null
            try {
                val mediaMetadataRetriever = MediaMetadataRetriever()
                val headers =  HashMap<String, String>()
                mediaMetadataRetriever.setDataSource(url, headers)

                // preview image
                bitmap = mediaMetadataRetriever.getFrameAtTime()
            }
            catch (ex: Exception) {}
            return bitmap
        }

    }
}
