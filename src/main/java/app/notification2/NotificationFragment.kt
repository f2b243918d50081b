/*
 * Shows a scrollable list of notifications of one type, read from the fragment arguments, and lets
 * the user archive or mark all of them as read. When the view is created, it first shows rows
 * cached in the local database and then asks NotificationFetcher for pages of 10 from the server.
 * Results come back through the Otto @Subscribe handlers, which refill the cache and the adapter's
 * list. The fields offset, isLoading, hasMoreData and isRefreshing are shared between swipe
 * refresh, scroll paging and those handlers, and together they decide whether a reply is a first
 * page or a later one. Menu actions go through UpdateNotificationFetcher, and their replies either
 * open a detail screen, empty the list or fetch it again from the start.
 */
package app.notification2

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import app.adapters.NotificationAdapter
import com.dorbedex.dorbedex.R
import com.squareup.otto.Subscribe
import app.notification.DataErrorResult
import app.notification.INotificationRead
import app.notification.NotificationDataResult
import app.notification.NotificationFetcher
import app.notification.UpdateErrorResult
import app.notification.UpdateNotificationFetcher
import app.notification.UpdateNotificationResult
import app.prefs.EncryptedPrefs
import app.ui.BaseFragment

import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.login.LoginView
import com.notification.model.Notification
import com.utilities.Constants
import com.utilities.DateFormats
import com.utilities.ErrorCodeJson
import com.utilities.NotificationType
import com.utilities.ProgressDialogFragment
import com.utilities.Utils

import timber.log.Timber

/**
 * Implements INotificationRead so the fragment itself can be handed to the fetchers and the
 * adapter as their callback target.
 */
class NotificationFragment : BaseFragment(), INotificationRead {
    /**
     * These view references are bound in onViewReady. Touching any of them before that throws
     * UninitializedPropertyAccessException. The toolbar belongs to the activity's layout, not to
     * this fragment's view.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var linearNoNotification: LinearLayout
    private lateinit var linearListView: LinearLayout
    private lateinit var tvNoNotification: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var listView: ListView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Timestamp sent with paging requests from loadMore. It is set in onAttach and reset whenever
     * a first page with rows arrives. Later pages are therefore requested against the same moment
     * as the page they continue, while first-page fetches send a fresh timestamp.
     */
    private lateinit var pageOpenTimeStamp: String
    private lateinit var databaseHelper : DatabaseHelperDashBoardInfo
    private lateinit var adapter :  NotificationAdapter
    /**
     * Created lazily in resetState. While it is null, showLoading2 shows nothing.
     */
    private var progressDialog4: ProgressDialogFragment? = null
    /**
     * Holds the item count at which loadMore last fired, so repeated onScroll calls at the same
     * bottom do not start another page. For example, after it fires at 10 rows, it only fires
     * again once the list grows and the bottom is reached at a new count.
     */
    private var lastScrollPosition = 0

    /**
     * True while a later page (offset above 0) is being requested. The reply handler then skips
     * wiping the cache when that page comes back empty. It is cleared when an empty page confirms
     * the end of the data.
     */
    private var isRefreshing = false

    /**
     * Sets up the menu options, such as the ability to archive or mark all notifications as read.
     */
    private fun setupMenu() {
        // The activity hosts the menu, so the provider is registered on it rather than on the
        // fragment.
        val menuHost: MenuHost = requireActivity()
        val menuProvider = object : MenuProvider {
            // Colors the whole title of each item: red for archive-all and black for read-all. An
            // item that is missing from the inflated menu is left as it is.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_notification, menu)
                val archiveAllItem: MenuItem? = menu.findItem(R.id.action_archive_all)
                val markAllAsReadItem: MenuItem? = menu.findItem(R.id.action_read_all)
                if (archiveAllItem != null) {
                    val s = SpannableString(archiveAllItem.title)
                    s.setSpan(
                        ForegroundColorSpan(Color.RED),
                        0,
                        s.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    archiveAllItem.title = s
                }

                if (markAllAsReadItem != null) {
                    val s2 = SpannableString(markAllAsReadItem.title)
                    s2.setSpan(
                        ForegroundColorSpan(Color.BLACK),
                        0,
                        s2.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                    markAllAsReadItem.title = s2
                }
            }

            // Both bulk actions send an empty id and are skipped when the list is empty. The item
            // still counts as handled, so the result is true either way. The server's answer
            // arrives in onUpdateNotificationDataResponseEvent.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                return when (menuItem.itemId) {
                    R.id.action_archive_all -> {
                        if (notificationList.isNotEmpty()) {
                            sendUpdateRequest(Utils.getVersionCodeName(activity, false), resources.getString(R.string.app_type),
                                "",
                                preferenceHelper.getString2(activity,"USER_TOKEN"),
                                preferenceHelper.getString2(activity,"DEVICE_TOKEN"),"archive-all",DateFormats()
                                    .currentTimestamp(),this@NotificationFragment)
                        }
                        true
                    }
                    R.id.action_read_all -> {
                        if (notificationList.isNotEmpty()) {
                            sendUpdateRequest(  Utils.getVersionCodeName(activity, false),
                                resources.getString(R.string.app_type),
                                "",
                                preferenceHelper.getString2(activity,"USER_TOKEN"),
                                preferenceHelper.getString2(activity,"DEVICE_TOKEN"),"read-all",DateFormats()
                                    .currentTimestamp(),this@NotificationFragment)
                        }
                        true
                    }
                    else -> false
                }
            }
        }

        // Tied to the view lifecycle, so the items only show while the view is at least RESUMED
        // and are removed when the view is destroyed.
        menuHost.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /**
     * When false, loadMore stops asking for pages. It is set false when an empty page arrives
     * while cached rows exist, and set true again by a swipe refresh.
     */
    private var hasMoreData = true

    private var notificationPresenter = NotificationFetcher()
    private val notificationUpdatePresenter = UpdateNotificationFetcher()
    /**
     * The notification last handed over through setNotification. A successful "read" reply uses it
     * to choose between opening its link and opening the detail screen.
     */
    private var notification: Notification? = null

    /**
     * Set false when cached rows are found or a swipe refresh starts, and set true after every
     * data reply or data error.
     */
    private var isListEmpty = false

    /**
     * Number of rows already loaded, kept as a string. "0" marks a first-page request, and the
     * reply handler compares against "0" to decide whether to clear the accumulated rows and the
     * cache. The value must stay numeric, because fetchNotifications calls toInt and any other
     * text throws NumberFormatException.
     */
    private var offset = "0"

    /**
     * If the key is missing, notification_type keeps its previous value, "" at first. If the key
     * maps to null, the string template stores the text "null", which then matches no known type.
     */
    private fun readNotificationType() {
            // Check if the arguments have the key "NOTIFICATION_TYPE"
            if (arguments != null && arguments != null && requireArguments().containsKey("NOTIFICATION_TYPE")) {
                // Get the value of the key "NOTIFICATION_TYPE" from the Bundle
                val notificationType = requireArguments().getString("NOTIFICATION_TYPE")
                notification_type = "$notificationType"
            }
    }

    /**
     * Translates notification_type into the server's path segment and sends a fixed page of 10
     * from the given offset. The DEFAULT_REGION preference is sent as the language. Any type other
     * than the two known ones sends an empty segment.
     */
    private fun fetchNotifications(
        appVersion: String,
        appType: String,
        userToken: String,
        deviceToken:String,
        offset: String,
        timestamp: String
    ) {
        val limit = 10
        val offsetInt = offset.toInt() // Convert offset to Int

        val language_code = preferenceHelper.getString2(activity,"DEFAULT_REGION")
        val notificationValueUrl =
            when (notification_type) {
                NotificationType.APP_NOTIFICATION.getType() -> {
                    "app-notification"
                }
                NotificationType.MESSAGE_INBOX.getType()  -> {
                    "message-inbox"
                }
                else ->{""}
            }
        notificationPresenter.fetchNotifications(
            "YOUR_CLIENT_ID", appVersion, appType,
            userToken,deviceToken,"notifications",
            timestamp,
            limit,
            offsetInt,
            this,language_code,notificationValueUrl)
    }


    /**
     * The size of the loaded list becomes the next offset. For example, 10 rows give "10", so the
     * next page starts right after the rows already shown.
     */
    private fun countNotifications(notificationArrayList: ArrayList<Notification>): String {
        return notificationArrayList.size.toString()
    }


    /**
     * Sends an update request to the server for the given notification action.
     */
    fun sendUpdateRequest(
        mAppVersion: String,
        mAppType: String,
        mId: String,
        mUserToken: String,
        mDeviceToken: String,
        mAction: String,
        mTimestamp: String,
        mIViews: LoginView
    ) {
            // Adds the region, the LAST_MESSAGE_TIME preference and the current notification_type
            // to what the caller passed. Bulk actions pass an empty id.
            notificationUpdatePresenter.requestUpdate(
                "YOUR_CLIENT_ID", mAppVersion, mAppType,
                mId,
                mUserToken, mDeviceToken, mAction, mTimestamp, mIViews,
                preferenceHelper.getString2(context,"DEFAULT_REGION"),
                preferenceHelper.getString2(context,"LAST_MESSAGE_TIME"),notification_type)
    }



    /**
     * Updates the list of notifications displayed in the ListView.
     */

    private fun updateList(notificationArrayList: ArrayList<Notification>) {
        // The adapter was built around this exact list instance, so it is refilled in place.
        // Assigning a new list would leave the adapter showing the old one. It is then told to
        // redraw.
        notificationList!!.clear()
        notificationList!!.addAll(notificationArrayList)
        adapter!!.notifyDataSetChanged()
    }


    /**
     * Sets up the toolbar for the notification screen.
     */
    private var notification_type = ""
     /**
      * Requires the host to be an AppCompatActivity with a support action bar; otherwise the !!
      * calls throw. The title is shown in bold.
      */
     private fun setupToolbar(title :String){
        val actionBar: ActionBar =
            (activity as AppCompatActivity?)!!.getSupportActionBar()!!
        actionBar.setHomeButtonEnabled(true)
        val actionBar1: ActionBar =
            (activity as AppCompatActivity?)!!.getSupportActionBar()!!
        actionBar1.setDisplayHomeAsUpEnabled(true)
        val spannableStringBuilder = SpannableString(title)
        spannableStringBuilder.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            spannableStringBuilder.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (activity as AppCompatActivity?)?.getSupportActionBar()!!.setTitle(
            spannableStringBuilder
        )
        // This description is replaced below by a string picked from the notification type, and
        // the toolbar is marked as an accessibility heading.
        toolbar.setContentDescription(title)
        ViewCompat.setAccessibilityHeading(toolbar, true)


        val noNotificationText: Int

         // Only APP_NOTIFICATION gets its own empty-state text. Message inbox, an empty type and
         // any other type all fall through to no_messages.
         if (notification_type == NotificationType.APP_NOTIFICATION.getType()) {
             noNotificationText = R.string.no_app_notifications
             toolbar.setContentDescription(getString(R.string.app_notifications))
         }
        else{
             noNotificationText = R.string.no_messages
             toolbar.setContentDescription(getString(R.string.notifications))
         }
         tvNoNotification.setText(
             getString(noNotificationText))

    }


    /**
     * Gives pageOpenTimeStamp a value before any scroll can call loadMore, since the property is
     * lateinit.
     */
    override fun onAttach(context: Context) {
            super.onAttach(context)
            pageOpenTimeStamp = DateFormats().currentTimestamp()
        }


      /**
       * The view must not be null here; the !! throws otherwise. createContentView calls this
       * before anything that reads these views.
       */
      override fun onViewReady(view: View?) {
        toolbar = requireActivity().findViewById(R.id.toolbar)
        linearNoNotification = view!!.findViewById(R.id.linear_no_notification)
        linearListView = view.findViewById(R.id.linear_list_view)
        tvNoNotification = view.findViewById(R.id.tv_no_notification)
        listView = view.findViewById(R.id.listNotification)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout)
        progressBar = view.findViewById(R.id.progress_view)
    }
    /**
     * Backing list shared with the adapter. Only updateList and the update handlers change it, and
     * always in place.
     */
    private val notificationList = ArrayList<Notification>()
    private var preferenceHelper = EncryptedPrefs()

    /**
     * Collects every page received since the last first page. updateList copies it into
     * notificationList after each page.
     */
    private val loadedNotifications = ArrayList<Notification>()
    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.fragment_notification, container, false)

        // Initialize UI elements
        onViewReady(view)

        // readNotificationType runs before the title, the adapter and the cache query, because all
        // three depend on notification_type.
        setupMenu()

        readNotificationType()

        // Picks the title for the type. An empty or unknown type gets the generic notifications
        // title.
        val titleRes = when (notification_type) {
            NotificationType.APP_NOTIFICATION.getType() -> R.string.app_notifications
            NotificationType.MESSAGE_INBOX.getType() -> R.string.message_inbox
            else -> R.string.notifications
        }

        setupToolbar(getString(titleRes))
        // Opts into the older options-menu callbacks, so onCreateOptionsMenu below is also called.
        setHasOptionsMenu(true)


        databaseHelper = DatabaseHelperDashBoardInfo.getInstance(activity)
            adapter = NotificationAdapter(
                requireContext(),
                notificationList,
                this,
                this, notification_type
            )
            listView.adapter = adapter


        // Cached rows for the current region and type are shown at once, before any network reply.
        // The !! throws if the query returns null. The same query is then run again, and its rows
        // are shown only if that result is not null.
        val countData =
            databaseHelper.getNotificationInfoData(preferenceHelper.getString2(activity,"DEFAULT_REGION"), notification_type)

            if (countData!!.size > 0) {
                isListEmpty = false
                val messageInfoData = databaseHelper.getNotificationInfoData(preferenceHelper.getString2(activity,"DEFAULT_REGION"), notification_type)
                if (messageInfoData != null) {
                    updateList(messageInfoData)
                }
            } else {
                // With nothing cached, the empty-state layout replaces the list until a reply
                // brings rows.
                linearNoNotification.visibility = View.VISIBLE
                linearListView.visibility = View.GONE
                isListEmpty = true
            }


            // Fetch notifications when the view is created
            offset = "0"
            // isLoading is set before the request so that a scroll to the bottom cannot start an
            // overlapping page. When offline, only the cached rows stay on screen and isLoading
            // remains false.
            if (Utils.isNetworkAvailable(activity)) {
                isLoading = true
                fetchNotifications(
                    Utils.getVersionCodeName(activity, false),resources.getString(R.string.app_type) ,
                    preferenceHelper.getString2(activity,"USER_TOKEN"),
                    preferenceHelper.getString2(activity,"DEVICE_TOKEN"),
                    offset, DateFormats().currentTimestamp())
            }

        // offset is reset even when a load is already running. In that case no new fetch starts,
        // and the spinner stops only when the running request's reply handler clears it.
        swipeRefreshLayout.setOnRefreshListener(OnRefreshListener {

                offset = "0" // Reset the offset to fetch data from the beginning
                if (!isLoading) {
                    hasMoreData = true // Reset the hasMoreData flag when refreshing

                    // When offline, the spinner is stopped right away and a snackbar shows the
                    // message looked up under code ENO01.
                    if (!Utils.isNetworkAvailable(requireActivity())) {
                        swipeRefreshLayout.isRefreshing = false
                        Utils.showSnackBar(
                            coordinatorLayout,
                            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                activity,
                                "ENO01",
                                ""
                            ), true
                        )
                        return@OnRefreshListener
                    } else {
                        isListEmpty = false
                        isLoading = true
                        fetchNotifications(
                            Utils.getVersionCodeName(activity, false) ,resources.getString(R.string.app_type),
                            preferenceHelper.getString2(activity,"USER_TOKEN"),
                            preferenceHelper.getString2(activity,"DEVICE_TOKEN"),
                            offset, DateFormats().currentTimestamp(),
                        )
                    }
                }
            })
            // lastItem is the position just past the last visible row. For example, with
            // firstVisibleItem 3, visibleItemCount 7 and totalItemCount 10, lastItem is 10 and
            // equals the total, so loadMore runs once and is not called again at 10.
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    val lastItem = firstVisibleItem + visibleItemCount
                    if (lastItem == totalItemCount && lastScrollPosition != lastItem) {
                        lastScrollPosition = lastItem
                        loadMore()
                    }
                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            })



        // Clears the global flags Constants.isLocked and SHOW_PASS_LOCK each time the view is
        // built.
        Constants.isLocked = false
        Constants.SHOW_PASS_LOCK = false
        return view
    }

    /**
     * Pages only when no swipe refresh is showing, at least 5 rows are loaded, more data is
     * expected and no request is running. The offset is the current row count and the timestamp is
     * pageOpenTimeStamp, so the page continues the same snapshot.
     */
    private fun loadMore() {
        if (!swipeRefreshLayout.isRefreshing && notificationList.size >= 5 && hasMoreData && !isLoading) {

            // The !! throws if the fragment is no longer attached.
            if (Utils.isNetworkAvailable(activity!!)) {
                isLoading = true
                isRefreshing = true

                offset = "" + countNotifications(notificationList)
                fetchNotifications(
                    Utils.getVersionCodeName(activity, false),resources.getString(R.string.app_type),
                    preferenceHelper.getString2(activity,"USER_TOKEN"),
                    preferenceHelper.getString2(activity,"DEVICE_TOKEN"),
                    offset, pageOpenTimeStamp )
            }
        }
    }
    /**
     * Creates the progress dialog only once and keeps it for later show and hide calls.
     */
    override fun resetState() {
        if (progressDialog4 == null) {
            progressDialog4 = ProgressDialogFragment()
        }
    }

    /**
     * A null argument is ignored, so the previously stored notification stays in place.
     */
    override fun setNotification(notification: Notification?) {
        if (notification != null) {
            this.notification = notification
        }
    }

    /**
     * Shows the dialog only if it exists and is not already added. An exception from show, such as
     * an IllegalStateException after the activity state is saved, is logged and not rethrown.
     */
    override fun showLoading2() {
        try {
            if (progressDialog4 != null) {
                if (!progressDialog4!!.isAdded) {
                    progressDialog4!!.show(
                        requireActivity().supportFragmentManager,
                        "ProgressDialogFragment"
                    )
                }
            }
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * The dismiss call is wrapped in the same try and log pattern as showLoading2.
     */
    override fun hideLoading2() {
        try {
            progressDialog4?.dismiss()
        } catch (e: Exception) {
            Timber.d(e)
        }
    }

    /**
     * Handles the onCreateOptionsMenu for the notification screen.
     *
     * @param menu The menu to be modified.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears whatever the menu already holds before the base class adds its own items.
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Handles notification data error events.
     *
     * @param notificationErrorEvent The notification data error event.
     */

    @Subscribe
    fun onNotificationDataErrorEvent(notificationErrorEvent: DataErrorResult) {
            // Stops the spinner and clears isLoading so a later scroll or swipe can fetch again.
            // hasMoreData and isRefreshing are left as they were. Codes in errorsCodeList go to
            // the device-unlink handling when SUCCESS_DASHBOARD is non-empty; every other case
            // shows the looked-up message in a snackbar.
            swipeRefreshLayout.isRefreshing = false
            isLoading = false
            if (ErrorCodeJson.errorsCodeList.contains(notificationErrorEvent.errorCode) ) {
                if  (preferenceHelper.getString2(activity,"SUCCESS_DASHBOARD").length > 0) {
                    Utils.unLinkDeviceFromOtherDevice(
                        activity,
                        preferenceHelper,
                        notificationErrorEvent.errorCode,
                        notificationErrorEvent.errorMessage,
                        coordinatorLayout
                    )
                } else {
                    Utils.showSnackBar(
                        coordinatorLayout,
                        ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            activity,
                            notificationErrorEvent.errorCode,
                            notificationErrorEvent.errorMessage
                        ), true
                    )
                }
            } else {
                Utils.showSnackBar(
                    coordinatorLayout,
                    ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                        activity,
                        notificationErrorEvent.errorCode,
                        notificationErrorEvent.errorMessage
                    ), true
                )
            }

        isListEmpty = true
    }


    /**
     * Guards against overlapping fetches. It is set before each data request and cleared only by
     * the two data reply handlers, so a request that never answers blocks further paging and
     * refreshes.
     */
    private var isLoading = false

    /**
     * Handles notification data response events.
     *
     * @param notificationResponseEvent The notification data response event.
     */
    @Subscribe
    fun onNotificationDataResponseEvent(notificationResponseEvent: NotificationDataResult) {
            // A reply whose status is not "success" only stops the spinner and clears isLoading.
            // The list and the cache stay as they were.
            swipeRefreshLayout.isRefreshing = false
            isLoading = false
            if (notificationResponseEvent.response.status.equals(
                    "success",
                    ignoreCase = true
                )
            ) {
                // A first-page reply drops the accumulated rows and the cached table, because the
                // server's list replaces them.
                if (offset == "0") {
                    loadedNotifications.clear()
                    databaseHelper.deleteRecordFromTable("iDeeDashboardNotificationInfo")
                }


                // Rows from a non-empty page are stored in the cache under the current type and
                // region. The !! throws if the reply has no notifications list.
                if (notificationResponseEvent.response.notifications!!.size > 0) {
                    databaseHelper.insertNotificationInfo(notification_type,
                        notificationResponseEvent.response.notifications,
                        preferenceHelper.getString2(activity,"DEFAULT_REGION")
                    )
                }else {

                    // An empty reply that is not a paging reply means the server has nothing, so
                    // the cache is wiped. An empty page during paging keeps the cache.
                    if (!isRefreshing) {
                        loadedNotifications.clear()
                        databaseHelper.deleteRecordFromTable("iDeeDashboardNotificationInfo")
                    }
                }
                if (notificationResponseEvent.response.notifications!!.size > 0) {
                    linearNoNotification.visibility = View.GONE
                    linearListView.visibility = View.VISIBLE
                    // On a first page with rows, the paging timestamp is reset to now, so later
                    // loadMore calls continue from this refresh.
                    if (offset == "0") {
                        loadedNotifications.clear()
                        pageOpenTimeStamp = DateFormats().currentTimestamp()
                    }

                    // Pages are appended, then copied into the adapter's list. For example, a
                    // first page of 10 shows 10 rows. A later page requested at offset "10" that
                    // returns 7 rows brings the total to 17.
                    loadedNotifications.addAll(notificationResponseEvent.response.notifications!!)
                    updateList(loadedNotifications)
                } else {
                    // After an empty reply, the cache is checked again. If rows remain, paging is
                    // taken to have reached its end. If none remain and nothing is on screen, the
                    // empty state is shown. The !! throws if the query returns null.
                    val countData = databaseHelper.getNotificationInfoData(
                        preferenceHelper.getString2(activity,"DEFAULT_REGION"),
                        notification_type)
                    if (countData!!.size > 0) {
                        hasMoreData = false // Set hasMoreData flag to false
                        isRefreshing =
                            false // Set isRefreshing flag to false when reached the end

                    } else {
                        if (notificationList.size == 0) {
                            linearListView.visibility = View.GONE
                            linearNoNotification.visibility = View.VISIBLE
                        }
                    }
                }
            }


        // Runs after every reply, whatever its status or size.
        isListEmpty = true

    }

    /**
     * Handles update notification data error events.
     *
     * @param updateNotificationErrorEvent The update notification data error event.
     */
    @Subscribe
    fun onUpdateNotificationDataErrorEvent(updateNotificationErrorEvent: UpdateErrorResult) {
        // Uses the same error-code branching as the data error handler. It does not touch the
        // spinner or isLoading, because update requests never set them. Any exception is logged
        // under TAG.
        try {
                if (ErrorCodeJson.errorsCodeList.contains(updateNotificationErrorEvent.errorCode)) {
                    if  (preferenceHelper.getString2(activity,"SUCCESS_DASHBOARD").length > 0) {
                        Utils.unLinkDeviceFromOtherDevice(
                            activity,
                            preferenceHelper,
                            updateNotificationErrorEvent.errorCode,
                            updateNotificationErrorEvent.errorMessage,
                            coordinatorLayout
                        )
                    } else {
                        Utils.showSnackBar(
                            coordinatorLayout,
                            ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                                activity,
                                updateNotificationErrorEvent.errorCode,
                                updateNotificationErrorEvent.errorMessage
                            ), true
                        )
                    }
                } else {
                    Utils.showSnackBar(
                        coordinatorLayout,
                        ErrorCodeJson.getJsonErrorMsgFromAssetsFolderError(
                            activity,
                            updateNotificationErrorEvent.errorCode,
                            updateNotificationErrorEvent.errorMessage
                        ), true
                    )
                }

        } catch (e: Exception) {
            Timber.tag(TAG).d(e)
        }
    }

    /**
     * Handles update notification data response events.
     *
     * @param updateNotificationResponseEvent The update notification data response event.
     */
    @Subscribe
    fun onUpdateNotificationDataResponseEvent(updateNotificationResponseEvent: UpdateNotificationResult) {
        // Replies are routed by the action text the server returns, compared case-insensitively,
        // and only when the status is "success".
        if (updateNotificationResponseEvent.response.status.equals(
                "success", ignoreCase = true
            )
        ) {
            if (updateNotificationResponseEvent.response.action.equals(
                    "read",
                    ignoreCase = true
                )
            ) {
                // With a stored notification, a non-null redirectUrl together with the
                // "view_in_browser" option opens the link and returns early. Otherwise the detail
                // fragment opens with the type and that notification. Without a stored
                // notification, nothing happens.
                try {
                    if (notification != null) {
                        if (!Utils.isNull(notification!!.redirectUrl)) {
                            if (notification!!.viewUrlOption.equals(
                                    "view_in_browser",
                                    ignoreCase = true
                                )
                            ) {
                                Utils.callBrowserOrAppByLink(
                                    context,
                                    notification!!.redirectUrl
                                )
                                return
                            }
                        }
                        val bundle = Bundle()
                        bundle.putString("NOTIFICATION_TYPE", notification_type)
                        Utils.setFragment(
                            activity,
                            NotificationDetailFragment(),
                            bundle,
                            notification,
                            "My Messages"
                        )
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            } else if (updateNotificationResponseEvent.response.action.equals(
                    "archive-all",
                    ignoreCase = true
                )
            ) {
                // Removes this type's cached rows and all rows on screen, then shows the empty
                // state. Both unread counters are set to 0, whichever type this screen shows.
                try {
                    databaseHelper.deleteAllNotificationData(notification_type)
                    notificationList.clear()
                    adapter.notifyDataSetChanged()
                    linearListView.visibility = View.GONE
                    linearNoNotification.visibility = View.VISIBLE
                        preferenceHelper.putInt(requireContext(),"UNREAD_APP_NOTIFICATION_COUNT",0)
                        preferenceHelper.putInt(requireContext(),"UNREAD_MESSAGE_INBOX_COUNT",0)
                } catch (e: Exception) {

                    Timber.d(e)
                }
            } else if (updateNotificationResponseEvent.response.action.equals(
                    "read-all",
                    ignoreCase = true
                )
            ) {
                // Both unread counters are zeroed, and the first page is fetched again with a
                // fresh timestamp. When it arrives, its reply clears the cache and replaces the
                // list.
                preferenceHelper.putInt(requireContext(),"UNREAD_APP_NOTIFICATION_COUNT",0)
                preferenceHelper.putInt(requireContext(),"UNREAD_MESSAGE_INBOX_COUNT",0)

                // The list is fetched again from the start. The offset field is set to "0" and
                // passed, so the reply handler treats the reply as a first page.
                offset = "0"
                isLoading = true
                fetchNotifications(
                    Utils.getVersionCodeName(activity, false),
                    resources.getString(R.string.app_type),
                    preferenceHelper.getString2(activity,"USER_TOKEN"),
                    preferenceHelper.getString2(activity,"DEVICE_TOKEN"),
                    offset, DateFormats().currentTimestamp()
                )
                // This redraw happens right away with the rows already in the list, before the new
                // first page arrives.
                adapter.notifyDataSetChanged()
            } else {
                try {
                    // Handles a single "archive". The row at the adapter's selectedPosition is
                    // removed from the cache by its id first, and then from the list, so the id is
                    // read before the row is gone. A null position or an out-of-range index
                    // throws, and the exception is caught and logged.
                    if (updateNotificationResponseEvent.response.action.equals("archive", ignoreCase = true) && updateNotificationResponseEvent.response.status.equals(
                            "success",
                            ignoreCase = true
                        )
                    ) {

                        databaseHelper.deleteNotificationById(notificationList[adapter.selectedPosition!!].id)
                        notificationList.removeAt(adapter.selectedPosition!!)
                        adapter.notifyDataSetChanged()
                        if (notificationList.size == 0) {
                            linearListView.visibility = View.GONE
                            linearNoNotification.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    Timber.d(e)
                }
            }
        }
    }





    /**
     * This callback does nothing in this fragment.
     */
    override fun onInvitationLinkClick(invitationLink: String?, position: Int?) {
    }

    /**
     * TAG labels the Timber log entries written by the update error handler.
     */
    companion object {
        /**
         * The tag for the notification data.
         */
        private val TAG = "NotificationData"
    }


}
