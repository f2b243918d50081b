/*
 * Holds per-status counts of card invitations as Gson maps them; a count stays null when its key
 * is missing from the JSON.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CardInvitationsCount {
    @SerializedName("archived")
    @Expose
    var archived: Int? = null

    @SerializedName("new")
    @Expose
    var new: Int? = null

    @SerializedName("pending")
    @Expose
    var pending: Int? = null

    @SerializedName("viewed")
    @Expose
    var viewed: Int? = null

    @SerializedName("rejected")
    @Expose
    var rejected: Int? = null

}
