/*
 * Gson model carrying the alg and tag strings, serialized under those same JSON keys.
 */
package com.zalvenor.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AuthenticationData {
    @SerializedName("alg")
    @Expose
    var alg: String? = null

    @SerializedName("tag")
    @Expose
    var tag: String? = null
}
