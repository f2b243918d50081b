/*
 * Carries twelve strings that Gson maps to hyphenated JSON keys such as card-id; none is nullable
 * or has a default, so every value must be given when the object is built.
 */
package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CompanionCredentialRequest(
    @Expose @SerializedName("companion-app") val companionApp: String,
    @Expose @SerializedName("app") val app: String,
    @Expose @SerializedName("region") val region: String,
    @Expose @SerializedName("card-id") val cardID: String,
    @Expose @SerializedName("user-token") val userToken: String,
    @Expose @SerializedName("device-token") val deviceToken: String,
    @Expose @SerializedName("app-version") val appVersion: String,
    @Expose @SerializedName("app-type") val appType: String,
    @Expose @SerializedName("device-type") val deviceType: String,
    @Expose @SerializedName("device-make") val deviceMake: String,
    @Expose @SerializedName("device-model") val deviceModel: String,
    @Expose @SerializedName("device-os-version") val deviceOSVersion: String)
