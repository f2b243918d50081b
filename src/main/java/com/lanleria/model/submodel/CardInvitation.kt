/*
 * Describes one card invitation as Gson maps it from JSON, with all fields except invitationMeta
 * kept as strings and @JvmField exposing each as a plain Java field. Every parameter has a
 * default, so Kotlin also emits a no-argument constructor and keys missing from the JSON keep
 * their defaults.
 */
package com.lanleria.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CardInvitation(
    @SerializedName("invitation-id")
    @Expose
    @JvmField
    var invitationId: String = "",


    @SerializedName("template-id")
    @Expose
    @JvmField
    var templateId: String = "",

    @SerializedName("institution-name")
    @Expose
    @JvmField
    var institutionName: String = "",

    @SerializedName("institution-id")
    @Expose
    @JvmField
    var institutionId: String = "",

    @SerializedName("invitation-email")
    @Expose
    @JvmField
    var invitationEmail: String = "",

    @SerializedName("invitation-link")
    @Expose
    @JvmField
    var invitationLink: String = "",

    @SerializedName("status")
    @Expose
    @JvmField
    var status: String = "",

    @SerializedName("sent-on")
    @Expose
    @JvmField
    var sentOn: String = "",

    @SerializedName("expiration-date")
    @Expose
    @JvmField
    var expirationDate: String = "",

    @SerializedName("region")
    @Expose
    @JvmField
    var region: String = "",

    @SerializedName("invitation-meta")
    @Expose
    @JvmField
    var invitationMeta: Any = object {
        /**
         * These two fields exist only on the default object. The property is typed Any, so callers
         * must cast to reach them. Data-class equality compares this anonymous default by
         * identity, so two invitations built with defaults are not equal.
         */
        @SerializedName("viewed-at")
        @Expose
        @JvmField
        var viewedAt: String = ""

        @SerializedName("accepted-at")
        @Expose
        @JvmField
        var acceptedAt: String = ""
    }




)
