/*
 * Pairs a token with its source, both empty by default, for Gson mapping.
 */
package com.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthIdentity(
    @SerializedName("token")
    @Expose
    @JvmField
    var token: String = "",
    @SerializedName("source")
    @Expose
    @JvmField
    var source: String = ""
)
