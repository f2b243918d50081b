package com.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable since responses may omit any key; the names follow the hyphenated JSON
 * keys exactly.
 */
data class AuthenticateDataResponse(

        @SerializedName("status")
        @Expose
        var status: String?,

        @SerializedName("message")
        @Expose
        var message: String?,

        @SerializedName("error-code")
        @Expose
        var errorCode: String?,

        @SerializedName("auth-token")
        @Expose
        var authToken: String?,

        @SerializedName("error-message")
        @Expose
        var errorMessage:String?,

        @SerializedName("resend-otp-max-attempts")
        @Expose
        var otpMaxAttempt: Int?,

        @SerializedName("resend-opt-attempts-left")
        @Expose
        var otpAttemptLeft: Int?,

        @SerializedName("otp-expiration-timestamp")
        @Expose
        var otpTimeStamp: String?
)
