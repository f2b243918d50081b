/*
 * A Gson-mapped link entry with five nullable fields that default to null, so any key missing from
 * the JSON leaves that property null.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.SerializedName

data class CustomLinks(
    @SerializedName("title") var title: String? = null,
    @SerializedName("link") var link: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("target") var target: String? = null,
    @SerializedName("icon") var icon: String? = null,
)
