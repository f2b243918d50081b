/*
 * A Gson-mapped subset of the device details that reuses Device's keys and empty-string defaults
 * for token, type, model and make, and leaves out the registration and id fields.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DevicePushNotification {

    @Expose
    @SerializedName("device-notification-token")
    var deviceNotificationToken: String = ""

    @Expose
    @SerializedName("device-type")
    var deviceType: String = ""

    @Expose
    @SerializedName("device-model")
    var deviceModel: String = ""

    @Expose
    @SerializedName("device-make")
    var deviceMake: String = ""
}
