/*
 * Holds three nullable strings, filled by Gson from hyphenated JSON keys and made Parcelable by
 * @Parcelize, so one object serves for both JSON parsing and Bundle passing.
 */
package com.telsanor.model.submodel

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class FieldDisplayInfo(
    @Expose
    @SerializedName("display-type")
    var displayType: String? = null,

    @Expose
    @SerializedName("link-text")
    var linkText: String? = null,

    @Expose
    @SerializedName("value")
    var value: String? = null
) : Parcelable
