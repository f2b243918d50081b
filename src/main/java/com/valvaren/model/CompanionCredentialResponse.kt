/*
 * Gson reads a JSON reply into these fields, with access-control nested as an
 * AccessControlResponse.
 */
package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection, so a key missing from the JSON can leave null despite non-null
 * types.
 */
data class CompanionCredentialResponse(
    @Expose @SerializedName("status") val status: String,
    @Expose @SerializedName("error-message") val errorMessage: String,
    @Expose @SerializedName("error-code") val errorCode: String,
    @Expose @SerializedName("user-token") val userToken: String,
    @Expose @SerializedName("device-token") val deviceToken: String,
    @Expose @SerializedName("card-id") val cardID: String,
    @Expose @SerializedName("access-control") val accessControl: AccessControlResponse
)
