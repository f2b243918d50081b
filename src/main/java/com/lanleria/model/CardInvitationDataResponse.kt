/*
 * Holds a parsed card-invitation response. Gson fills each @Expose property from its hyphenated
 * JSON key, and any key absent from the payload leaves that property null.
 */
package com.lanleria.model

import com.lanleria.model.submodel.CardInvitation
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CardInvitationDataResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("error-code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? =
        null

    @SerializedName("limit")
    @Expose
    var limit: Int? = null

    @SerializedName("offset")
    @Expose
    var offset: Int? = null

    @SerializedName("timestamp")
    @Expose
    var timestamp: String? = null

    /**
     * This is null, not an empty list, when the invitations key is missing.
     */
    @SerializedName("invitations")
    @Expose
    var cardInvitations: ArrayList<CardInvitation>? = null
}
