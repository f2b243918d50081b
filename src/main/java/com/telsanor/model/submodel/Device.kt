/*
 * A Gson-mapped device description that maps hyphenated JSON keys onto camelCase properties, with
 * all six properties defaulting to empty strings.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key device-id is read into deviceIdentifier, not deviceId, so any code reading this
 * object must use that name.
 */
data class Device(
    @Expose
    @SerializedName("device-make")
    var deviceMake: String = "",

    @Expose
    @SerializedName("device-model")
    var deviceModel: String = "",

    @Expose
    @SerializedName("device-type")
    var deviceType: String = "",

    @Expose
    @SerializedName("device-registered")
    var deviceRegistered: String = "",

    @Expose
    @SerializedName("device-id")
    var deviceIdentifier: String = "",

    /**
     * For push notifications
     */
    @Expose
    @SerializedName("device-notification-token")
    var deviceNotificationToken: String = ""
)
