/*
 * Holds a parsed SSO token refresh reply; status and message default to empty strings, while data
 * stays null when no list arrives.
 */
package com.telsanor.model

import com.telsanor.model.submodel.Data
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class RefreshSSOTokenDataResponse {
    @SerializedName("status")
    @Expose
    var status: String = ""
    @SerializedName("message")
    @Expose
    var message: String = ""
    @SerializedName("data")
    @Expose
    var data: ArrayList<Data>? = null
}
