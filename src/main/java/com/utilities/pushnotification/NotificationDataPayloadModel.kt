/*
 * Holds the fields of a push notification's data payload as a Parcelable, so it can be put in
 * Intent extras or Bundles. The secondary constructor copies values from a map with snake_case
 * keys.
 */
package com.utilities.pushnotification

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class NotificationDataPayloadModel(
    var fullMessage: String? = "",
    var notificationId: String? = "",
    var viewUrlOption: String? = "",
    var redirectUrl: String? = "",
    var sentAt: String? = "",
    var title: String? = "",
    var message: String? = "",
    var media: String? = "",
    var messageCategory: String? = ""

) : Parcelable {

    /**
     * A null map or a missing key leaves that field null rather than the empty-string default. The
     * message field is read from the "body" key.
     */
    constructor(map: Map<String, String>?) : this(
        map?.get("full_message"),
        map?.get("notification_id"),
        map?.get("view_url_option"),
        map?.get("redirect_url"),
        map?.get("sent_at"),
        map?.get("title"),
        map?.get("body"),
        map?.get("media"),
        map?.get("message_category")
    )
}
