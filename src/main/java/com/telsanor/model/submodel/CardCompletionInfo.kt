/*
 * Card completion text, description and link parsed from JSON; each defaults to an empty string
 * rather than null.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CardCompletionInfo(
    @SerializedName("text")
    @Expose
    var text: String = "",

    @SerializedName("description")
    @Expose
    var description: String = "",

    @SerializedName("link")
    @Expose
    var link: String = ""
)
