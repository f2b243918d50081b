/*
 * Gson-mapped entry of a URL, an integer order and two optional texts. Instances sort by order and
 * pass through an Android Parcel as their four fields, written and read in one fixed sequence.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class File(
    @SerializedName("url")
    @Expose
    var url: String? = null,

    @SerializedName("order")
    @Expose
    var order: Int = 0,

    @SerializedName("alternate-text")
    @Expose
    val alternateText: String? = null,

    @SerializedName("display-text")
    @Expose
    val displayText: String? = null
) : Comparable<File>, Parcelable {

    /**
     * Compares only order, so a list sorts with lower order values first. Entries with equal order
     * return 0 whatever their URL or texts.
     */
    override fun compareTo(other: File): Int {
        return order.compareTo(other.order)
    }

    /**
     * The write sequence url, order, alternate text, display text must match the read sequence in
     * createFromParcel exactly, since a Parcel holds no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        parcel.writeInt(order)
        parcel.writeString(alternateText)
        parcel.writeString(displayText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<File> {
        /**
         * Named arguments set the fields, but the Parcel reads are still evaluated top to bottom,
         * which matches the order writeToParcel used.
         */
        override fun createFromParcel(parcel: Parcel): File {
            return File(
                url = parcel.readString(),
                order = parcel.readInt(),
                alternateText = parcel.readString(),
                displayText = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<File?> {
            return arrayOfNulls(size)
        }
    }
}
