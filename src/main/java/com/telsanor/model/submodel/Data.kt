/*
 * A mutable Gson-mapped payload in which @Expose on every field keeps it included when Gson
 * filters fields by that annotation.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {

    @Expose
    @SerializedName("token")
    var token: String = ""

    @Expose
    @SerializedName("email")
    var email: String = ""

    @Expose
    @SerializedName("code")
    var code: String = ""

    @Expose
    @SerializedName("institution-id")
    var institutionId: String = ""

    /**
     * Inferred as Int, and stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("retry-interval")
    var retryInterval = 0
}
