/*
 * Fills a list of notifications and handles taps and long presses on its rows. A tap goes through
 * openNotification, which cancels the matching system notification and updates the read state.
 * Offline, that update is written to the local database; online, an unread item is sent a read
 * request. The method then routes to the notification's target, except after an online read
 * request. A long press highlights the row and asks for confirmation before an archive request.
 * Read and archive both use the same UpdateNotificationFetcher call and differ only in the action
 * string, with results going to the LoginView passed in.
 */
package app.adapters

import app.notification.INotificationRead
import app.notification.UpdateNotificationFetcher
import app.notification2.NotificationDetailFragment
import app.prefs.EncryptedPrefs
import app.resources2.ColorIds
import app.resources2.DrawableIds
import app.resources2.StringIds2
import app.ui.binding.LinearImageTitleBinding
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.core.content.ContextCompat
import com.beldezo.sqlitedb.DatabaseHelperDashBoardInfo
import com.login.LoginView
import com.notification.model.Notification
import com.zenmedex.model.Organization
import com.utilities.DateFormats
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import com.utilities.Utils

class NotificationAdapter(
    private val context: Context,
    private val notifications: ArrayList<Notification>,
    private val viewsInterface: LoginView,
    private val readListener: INotificationRead,
    private val notificationType: String
) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private val preferences = EncryptedPrefs()
    /**
     * Given the application context rather than the screen context.
     */
    private val dbHelper = DatabaseHelperDashBoardInfo.getInstance(context.applicationContext)
    private val sender = UpdateNotificationFetcher()

    private var selectionActive = false
    /**
     * Readable from outside but changed only by a long press. It is not reset when the dialog
     * closes, because selectionActive alone controls the highlight.
     */
    var selectedPosition = -1
        private set

    override fun getCount(): Int = notifications.size

    override fun getItem(position: Int): Any = notifications[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val views = if (convertView == null) {
            LinearImageTitleBinding.inflate(inflater, parent, false)
        } else {
            LinearImageTitleBinding.bind(convertView)
        }

        val notification = notifications[position]

        views.boldTitle.text = notification.title
        views.regularTitle.text =
            DateFormats().timeStampConvertInToDateForNotificationStore(notification.sentAt)
        views.subtitle.text = notification.message

        val iconRes = when {
            // Items whose read flag converts to true get the read icon, whatever else holds; all
            // others fall through to the unread icons.
            notification.read.toBoolean() -> DrawableIds.ic_notification_read
            "alumniid123".equals("responderid123", true) -> DrawableIds.ic_notification_unread_responder
            else -> DrawableIds.ic_notification_unread
        }
        views.image.setImageResource(iconRes)

        // Highlight selected item
        views.container.setBackgroundColor(
            (if (selectionActive && position == selectedPosition)
                ContextCompat.getColor(context, ColorIds.notification_selected_background)
            else
                ContextCompat.getColor(context, ColorIds.list_item_background))
        )

        // Click listener
        views.container.setOnClickListener {
            openNotification(notification)
        }

        // Long click listener
        views.container.setOnLongClickListener {
            selectionActive = true
            selectedPosition = position
            notifyDataSetChanged()
            confirmArchive(notification)
            true
        }

        return views.root
    }

    private fun confirmArchive(notification: Notification) {
        DialogBox(
            context,
            context.getString(StringIds2.dialog_title),
            context.getString(StringIds2.archive_notification_message),
            context.getString(StringIds2.dialog_positive),
            context.getString(StringIds2.dialog_negative),
            object : IDialogBoxListener {
                override fun getInputData(input: CharSequence) {}
                override fun getListSelectData(
                    selectedIndex: Int,
                    selectedValue: String,
                    selectedText: String,
                    organization: Organization
                ) {}
                override fun onDialogCancelPressed() {
                    selectionActive = false
                    notifyDataSetChanged()
                }
                // The highlight is cleared before the archive request is sent, so it goes away
                // whatever the request's outcome.
                override fun onDialogOkPressed() {
                    selectionActive = false
                    notifyDataSetChanged()
                    archiveNotification(notification)
                }
            }
        )
    }

    /**
     * Sends the read status update
     */
    private fun markAsRead(notification: Notification) {
        // Only the action string separates this request from archiveNotification's. Tokens, region
        // and last message time are read from EncryptedPrefs at the moment of the call, with the
        // current timestamp attached.
        sender.requestUpdate(
            "alumniid123",
            Utils.getVersionCodeName(context, false),
            context.getString(StringIds2.app_name),
            notification.id,
            preferences.getString2(context, "USER_TOKEN"),
            preferences.getString2(context, "DEVICE_TOKEN"),
            "read",
            DateFormats().currentTimestamp(),
            viewsInterface,
            preferences.getString2(context, "DEFAULT_REGION"),
            preferences.getString2(context, "LAST_MESSAGE_TIME"),
            notificationType
        )
    }

    /**
     * Sends the archive request
     */
    private fun archiveNotification(notification: Notification) {
        sender.requestUpdate(
            "alumniid123",
            Utils.getVersionCodeName(context, false),
            context.getString(StringIds2.app_name),
            notification.id,
            preferences.getString2(context, "USER_TOKEN"),
            preferences.getString2(context, "DEVICE_TOKEN"),
            "archive",
            DateFormats().currentTimestamp(),
            viewsInterface,
            preferences.getString2(context, "DEFAULT_REGION"),
            preferences.getString2(context, "LAST_MESSAGE_TIME"),
            notificationType
        )
    }

    /**
     * Open or handle notification click
     */
    private fun openNotification(notification: Notification) {
        // Example: an id of "n-12-3456" keeps "123456", whose last four digits give system
        // notification id 3456. An id of "a7" gives 7.
        val idDigitsOnly = notification.id?.let { Regex("[^\\d]").replace(it, "") }
        val last4Digits = idDigitsOnly?.let { it.takeLast(4) }
        // An id with no digits gives an empty string, which yields no system notification id.
        val notId: Int? = if (notification.id != null && idDigitsOnly != null && last4Digits != null) {
            last4Digits.toIntOrNull()
        } else null

        // Cancel device-level notification
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancelling happens on every tap, online or offline, before any read handling.
        notId?.let { notificationManager.cancel(it) }

        // Offline, the local database entry is updated with "true" and the target opens at once.
        // Online, an unread item is handed to readListener, a read request is sent and this method
        // returns without opening the target. An item that is already read opens directly.
        if (!Utils.isNetworkAvailable(context)) {
            dbHelper.updateNotification(notification, "true")
        } else {
            if (!notification.read.toBoolean()) {
                readListener.setNotification(notification)
                markAsRead(notification)
                return
            }
        }
        openNotificationTarget(notification)
    }

    /**
     * Route user to the linked screen or open browser/app
     */
    private fun openNotificationTarget(notification: Notification) {
        // The link is opened only when Utils.isNull reports redirectUrl as present and
        // viewUrlOption is "view_in_browser" (case ignored). Every other case opens
        // NotificationDetailFragment with this notification.
        if (!Utils.isNull(notification.redirectUrl) &&
            notification.viewUrlOption.equals("view_in_browser", true)) {
            Utils.callBrowserOrAppByLink(context, notification.redirectUrl)
        } else {
            Utils.setFragment(context, NotificationDetailFragment(),
                Bundle(), notification, "Notification")
        }
    }

}
