package com.login.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The Play Integrity verdict sent under "app-attestation": the token, and an error text when none came. */
data class PlayIntegrityModel(

        @SerializedName("token")
        @Expose
        var token: String?,

        @SerializedName("error")
        @Expose
        var error: String?
)
