package com.login.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The v02/check-user reply: whether the identifier is registered (in data) and whether a code must
 * be sent before going on. Every key has a default, so a missing key leaves it empty. Parcelable,
 * as screens hand it on in a Bundle.
 */
@Parcelize
data class CheckUserDataResponse(

        @SerializedName("status")
        @Expose
        var status: String? = null,

        @SerializedName("message")
        @Expose
        var message: String? = null,

        @SerializedName("error-code")
        @Expose
        var errorCode: String? = null,

        @SerializedName("error-message")
        @Expose
        var errorMessage: String? = null,

        @SerializedName("authentication-required")
        @Expose
        var authenticationRequired: Boolean = false,

        @SerializedName("data")
        @Expose
        var data: Data = Data()
) : Parcelable
