package com.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The v02/auto-register reply: the action taken (register or login) and the user and device
 * tokens of the signed-in device.
 */
data class AutoRegisterDataResponse(

        @SerializedName("status")
        @Expose
        var status: String? = null,

        @SerializedName("message")
        @Expose
        var message: String? = null,

        @SerializedName("error-code")
        @Expose
        var errorCode: String? = null,

        @SerializedName("error-message")
        @Expose
        var errorMessage: String? = null,

        @SerializedName("action")
        @Expose
        var action: String? = null,

        @SerializedName("user-token")
        @Expose
        var userToken: String? = null,

        @SerializedName("device-token")
        @Expose
        var deviceToken: String? = null
)
