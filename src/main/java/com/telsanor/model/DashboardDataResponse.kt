/*
 * Gson maps a JSON reply into this class: status and error strings, plus nested app, user, device
 * list and card list objects.
 */
package com.telsanor.model

import androidx.annotation.Keep

import com.telsanor.model.submodel.App
import com.telsanor.model.submodel.Card
import com.telsanor.model.submodel.Device
import com.telsanor.model.submodel.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Keys missing from
 * the JSON keep these defaults: devices stays null, but cards stays an empty list.
 */
@Keep
data class DashboardDataResponse(
    @Expose
    @SerializedName("status")
    val status: String = "",

    @Expose
    @SerializedName("message")
    val message: String = "",

    @Expose
    @SerializedName("error-message")
    var errorMessage: String = "",

    @Expose
    @SerializedName("error-code")
    var errorCode: String = "",

    @Expose
    @SerializedName("app")
    val app: App? = null,

    @Expose
    @SerializedName("user")
    val user: User? = null,

    @Expose
    @SerializedName("devices")
    val devices: ArrayList<Device>? = null,

    @Expose
    @SerializedName("cards")
    val cards: ArrayList<Card> = ArrayList()


)
