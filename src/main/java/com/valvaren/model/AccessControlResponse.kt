package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The companion app a card opens, and the credentials it is handed. Gson can leave either null. */
data class AccessControlResponse(
    @Expose @SerializedName("vendor") val vendor: String?,
    @Expose @SerializedName("credentials") val credentials: Credentials?
)
