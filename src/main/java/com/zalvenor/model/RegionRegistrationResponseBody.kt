/*
 * Gson-decoded response holding message, code and status strings, an error-code and error-message
 * pair, and a list of Registration objects. Keys absent from the JSON leave their fields null.
 */
package com.zalvenor.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegionRegistrationResponseBody {

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("code")
    var code: String? = null

    @Expose
    @SerializedName("status")
    var status: String? = null

    @SerializedName("error-code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? = null

    @SerializedName("registrations")
    @Expose
    var registrations: List<Registration>? = null

}
