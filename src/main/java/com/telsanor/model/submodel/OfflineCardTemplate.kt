/*
 * Holds the colors, banner text, tint and four flags for an offline card's look, filled by Gson
 * from hyphenated JSON keys and carried between Android components as a Parcel. The Parcel layout
 * is purely positional, with no field names or presence flags, so writeToParcel and the Parcel
 * constructor must list the twelve values in the same order and with the same types.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OfflineCardTemplate(
    @Expose
    @SerializedName("card-bodyview-bg-color")
    var cardBodyviewBgColor: String = "",

    @Expose
    @SerializedName("card-bodyview-label-color")
    var cardBodyviewLabelColor: String = "",

    @Expose
    @SerializedName("card-tint")
    var cardTint: Float = 0f,

    @Expose
    @SerializedName("card-bg-color")
    var cardBgColor: String = "",

    @Expose
    @SerializedName("card-label-color")
    var cardLabelColor: String = "",

    @Expose
    @SerializedName("banner-text")
    var bannerText: String = "",

    @Expose
    @SerializedName("banner-bg-color")
    var bannerBgColor: String = "",

    @Expose
    @SerializedName("banner-label-color")
    var bannerLabelColor: String = "",

    @Expose
    @SerializedName("card-active")
    var cardActive : Boolean = false,

    @Expose
    @SerializedName("card-animation")
    var cardAnimation: Boolean = false,

    @Expose
    @SerializedName("under-moderation")
    var underModeration: Boolean = false,

    @Expose
    @SerializedName("signature")
    var signature: Boolean = false
) : Parcelable
{
    // Reads back in writeToParcel's order: two strings, the tint float, five more strings, then
    // four ints; if any string slot holds null, the !! throws NullPointerException.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readFloat(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardBodyviewBgColor)
        parcel.writeString(cardBodyviewLabelColor)
        parcel.writeFloat(cardTint)
        parcel.writeString(cardBgColor)
        parcel.writeString(cardLabelColor)
        parcel.writeString(bannerText)
        parcel.writeString(bannerBgColor)
        parcel.writeString(bannerLabelColor)
        // Each flag is written as 1 or 0, and the reader turns any nonzero int into true.
        parcel.writeInt(if (cardActive) 1 else 0)
        parcel.writeInt(if (cardAnimation) 1 else 0)
        parcel.writeInt(if (underModeration) 1 else 0)
        parcel.writeInt(if (signature) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    // CREATOR is the field Android looks up to rebuild this class, and it delegates to the Parcel
    // constructor.
    companion object CREATOR : Parcelable.Creator<OfflineCardTemplate> {
        override fun createFromParcel(parcel: Parcel): OfflineCardTemplate {
            return OfflineCardTemplate(parcel)
        }

        override fun newArray(size: Int): Array<OfflineCardTemplate?> {
            return arrayOfNulls(size)
        }
    }

}
