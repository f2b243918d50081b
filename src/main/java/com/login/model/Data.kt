/*
 * Holds a user's login data and auth token, mapped from JSON by Gson.
 */
package com.login.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so instances can be written to a Parcel. Every field
 * defaults to an empty string, so JSON keys that are missing stay empty.
 */
@Parcelize
data class Data(

    @SerializedName("registered")
    @Expose
    @JvmField var registered: String = "",

    @SerializedName("credentials")
    @Expose
    @JvmField var credentials: String = "",

    @SerializedName("cards")
    @Expose
    @JvmField var cards: String = "",

    @SerializedName("photo")
    @Expose
    @JvmField var photo: String = "",

    @SerializedName("name")
    @Expose
    @JvmField var name: String = "",

    @SerializedName("auth-token")
    @Expose
    @JvmField var authToken: String = ""
) : Parcelable
