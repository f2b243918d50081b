/*
 * Gson fills these nullable strings from the unlink reply, and absent keys leave nulls.
 */
package com.dorrivio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UnLinkDataResponse {
    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("error-code")
    @Expose
    var erroCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? = null

    @SerializedName("auth-token")
    @Expose
    var authToken: String? = null

    @SerializedName("resend-opt-attempts-left")
    @Expose
    var otpAttemptLeft: String? = null

    @SerializedName("otp-expiration-timestamp")
    @Expose
    var otpTimeStamp: String? = null

    @SerializedName("resend-otp-max-attempts")
    @Expose
    var otpMaxAttempt: String? = null
}
