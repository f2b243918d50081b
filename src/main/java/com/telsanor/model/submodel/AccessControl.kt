/*
 * Access-control settings parsed from JSON: an enabled flag defaulting to false and a config list.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccessControl(
    @SerializedName("acs-enabled") @Expose
    val acsEnabled: Boolean = false,

    @SerializedName("config") @Expose val config: List<Config>
)
