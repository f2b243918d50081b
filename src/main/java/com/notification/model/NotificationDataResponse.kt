/*
 * Holds a notification list response as Gson maps it; notifications is null, not empty, when the
 * key is missing, so callers must check before iterating.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class NotificationDataResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("timestamp")
    @Expose
    var timestamp: String? = null

    @SerializedName("limit")
    @Expose
    var limit: Int? = null

    @SerializedName("notifications")
    @Expose
    var notifications: ArrayList<Notification>? = null

}
