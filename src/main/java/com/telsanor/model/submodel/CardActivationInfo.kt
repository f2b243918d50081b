/*
 * Card activation text, description and link parsed from JSON and passable as a Parcelable; every
 * field is an optional string.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CardActivationInfo(
    @SerializedName("text")
    @Expose
    val text: String? = null,

    @SerializedName("description")
    @Expose
    val description: String? = null,

    @SerializedName("link")
    @Expose
    val link: String? = null
) : Parcelable {
    /**
     * Reads the three strings in the same order writeToParcel writes them; swapping either side
     * would shift values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(description)
        parcel.writeString(link)
    }

    /**
     * Zero flags that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardActivationInfo> {
        override fun createFromParcel(parcel: Parcel): CardActivationInfo {
            return CardActivationInfo(parcel)
        }

        override fun newArray(size: Int): Array<CardActivationInfo?> {
            return arrayOfNulls(size)
        }
    }
}
