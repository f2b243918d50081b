/*
 * Both fields are nullable, so Gson leaves null when app-link or token is absent.
 */
package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Credentials(
    @Expose @SerializedName("app-link") val appLink: String?,
    @Expose @SerializedName("token") val token: String?
)
