/*
 * Gson fills each field from the JSON key named in @SerializedName; a key missing from the reply
 * leaves its field null.
 */
package com.jalbevel.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The v02/update-card-invitation reply: the action that was applied to the invitation. */
class UpdateCardInvitationDataResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * The hyphenated keys differ from the property names, so renaming a property keeps its JSON
     * key.
     */
    @SerializedName("error-code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage: String? = null

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("invitation-id")
    @Expose
    var invitationId: String? = null
}
