package com.login.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Fields default to empty strings, so missing JSON keys yield "" rather than null; Parcelable lets
 * this be passed between Android components.
 */
@Parcelize
data class Data(

    @SerializedName("registered")
    @Expose
    var registered: String = "",

    @SerializedName("credentials")
    @Expose
    var credentials: String = "",

    @SerializedName("cards")
    @Expose
    var cards: String = "",

    @SerializedName("photo")
    @Expose
    var photo: String = "",

    @SerializedName("name")
    @Expose
    var name: String = "",

    @SerializedName("auth-token")
    @Expose
    var authToken: String = ""
) : Parcelable
