/*
 * Gson maps a JSON reply into these fields by their SerializedName keys. Every field starts as an
 * empty string, so a key missing from the JSON leaves "" rather than null.
 */
package com.telsanor.model

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
class ActivateCardResponse {
    @Expose
    @SerializedName("status")
    var status: String = ""

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("email")
    var email: String = ""

    @Expose
    @SerializedName("token")
    var token: String = ""

    @Expose
    @SerializedName("card-id")
    var cardId: String = ""

    /**
     * Hyphenated JSON keys such as this one map onto camel-case properties. The type is String,
     * inferred from the "" initializer.
     */
    @Expose
    @SerializedName("error-message")
    var errorMessage = ""

    @Expose
    @SerializedName("error-code")
    var errorCode = ""

}
