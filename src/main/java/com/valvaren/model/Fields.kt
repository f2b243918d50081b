/*
 * All three fields default to empty strings, which gives Gson a no-argument constructor to use, so
 * absent keys stay empty instead of null.
 */
package com.valvaren.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Fields(
    @Expose @SerializedName("field-key") var fieldKey: String = "",
    @Expose @SerializedName("field-value") var fieldValue: String = "",
    @Expose @SerializedName("field-type") var fieldType: String = ""
)
