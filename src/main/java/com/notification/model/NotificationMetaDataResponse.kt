/*
 * Gathers the summary response: invitation counts, push unread counts and the version notice each
 * map to their own model class. Any section missing from the JSON stays null, and isCardMigrated
 * being null tells a missing key apart from false.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationMetaDataResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("card-invitations")
    @Expose
    var cardInvitations: CardInvitationsCount? = null

    @SerializedName("push-notifications")
    @Expose
    var pushNotifications: PushNotifications? = null

    @SerializedName("card-migrated")
    @Expose
    var isCardMigrated: Boolean? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("version-notification")
    @Expose
    var versionNotification: VersionNotification? = null
}
