/*
 * Maps the authenticate-user reply from JSON, including the auth token, the error details and the
 * one-time-password resend limits and expiry.
 */
package com.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and has no default, so any key missing from the reply leaves its
 * property null. Hyphenated JSON keys are mapped to properties through SerializedName.
 */
data class AuthenticateDataResponse(

        @SerializedName("status")
        @Expose
        @JvmField var status: String?,

        @SerializedName("message")
        @Expose
        @JvmField var message: String?,

        @SerializedName("error-code")
        @Expose
        @JvmField var errorCode: String?,

        @SerializedName("auth-token")
        @Expose
        @JvmField var authToken: String?,

        @SerializedName("error-message")
        @Expose
        @JvmField var errorMessage:String?,

        @SerializedName("resend-otp-max-attempts")
        @Expose
        @JvmField var otpMaxAttempt: Int?,

        @SerializedName("resend-opt-attempts-left")
        @Expose
        @JvmField var otpAttemptLeft: Int?,

        @SerializedName("otp-expiration-timestamp")
        @Expose
        @JvmField var otpTimeStamp: String?
)
