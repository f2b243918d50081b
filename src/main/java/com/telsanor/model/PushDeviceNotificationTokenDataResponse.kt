/*
 * Holds a parsed push-token device reply: the device entry plus code, status and message strings
 * and separate error-code and error-message fields, each null when its key is absent.
 */
package com.telsanor.model

import androidx.annotation.Keep

import com.telsanor.model.submodel.DevicePushNotification
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class PushDeviceNotificationTokenDataResponse {

    @SerializedName("device")
    @Expose
    var devicePushNotification: DevicePushNotification? = null
    @SerializedName("code")
    @Expose
    var code: String? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    /**
     * JvmField gives Java callers direct field access without accessors.
     */
    @SerializedName("status")
    @Expose
    @JvmField
    var status: String? = null
    @SerializedName("error-code")
    @Expose
    @JvmField
    var errorCode: String? = null
    @SerializedName("error-message")
    @Expose
    @JvmField
    var errorMessage: String? = null
}
