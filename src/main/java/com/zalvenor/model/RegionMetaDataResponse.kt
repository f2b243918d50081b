/*
 * Holds a Gson-mapped reply with status, message, error-message and card-invitations-meta fields;
 * unlike the other responses, it is not Parcelable.
 */
package com.zalvenor.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.notification.model.CardInvitationsCount

class RegionMetaDataResponse {

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * The JSON key code is read into errorCode.
     */
    @SerializedName("code")
    @Expose
    var errorCode: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("error-message")
    @Expose
    var errorMessage : String? = null

    @SerializedName("card-invitations-meta")
    @Expose
    var cardInvitations: CardInvitationsCount? = null


}
