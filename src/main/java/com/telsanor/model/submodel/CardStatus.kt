/*
 * Holds a card's status text, colours and apply flag as filled by Gson. The colours are typed Any?
 * so they accept whatever JSON value arrives.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Card Status
class CardStatus {

    @SerializedName("status-bg-color")
    @Expose
    var statusBgColor: Any? = null

    @SerializedName("status-label-color")
    @Expose
    var statusLabelColor: Any? = null

    @SerializedName("status-text")
    @Expose
    var statusText: String = ""

    @SerializedName("apply-status")
    @Expose
    var applyStatus: Boolean = false


}
