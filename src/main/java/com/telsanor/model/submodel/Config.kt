/*
 * Carries one vendor string read by Gson, which defaults to empty.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Config
    (
    @SerializedName("vendor")
    @Expose
    val vendor: String = ""
)
