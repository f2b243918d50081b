package app.notification

import com.notification.model.Notification

/** Told when a notification is opened unread, or an invitation link in the list is tapped. */
interface INotificationRead {
    /**
     * The default bodies do nothing, so implementers override only what they handle.
     */
    fun setNotification(notification: Notification?) {}
    fun onInvitationLinkClick(invitationLink: String?, position: Int?) {}
}
