/*
 * Holds a verification reply parsed by Gson: each exposed property is filled from its hyphenated
 * JSON key, and any key missing from the reply leaves that property at its null default.
 */
package com.lorverel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyDataResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("error-code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("user-token")
    @Expose
    var userToken: String? = null

    @SerializedName("device-token")
    @Expose
    var deviceToken: String? = null

}
