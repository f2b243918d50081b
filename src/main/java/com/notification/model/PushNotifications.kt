/*
 * Holds unread counts as non-null Ints that default to zero, so a missing key reads as 0 instead
 * of null; lastMessageTime starts as an empty string.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PushNotifications {
    @SerializedName("unread-app-notification")
    @Expose
    var unreadAppNotifications: Int = 0

    @SerializedName("unread-message-inbox")
    @Expose
    var unreadMessageInbox: Int = 0

    @SerializedName("unread-count")
    @Expose
    var unreadCount: Int = 0

    @SerializedName("last-message-time")
    @Expose
    var lastMessageTime: String? = ""

}
