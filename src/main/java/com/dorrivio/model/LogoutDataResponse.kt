/*
 * Gson reads the logout reply into these four nullable strings, and a key missing from the JSON
 * leaves its property at null.
 */
package com.dorrivio.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LogoutDataResponse {

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("error-code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? = null
}
