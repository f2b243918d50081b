/*
 * Describes whether a card allows uploads, how many, and its list of File items, mapped from JSON
 * by Gson and passed through a Parcel. The list is written as a presence flag, a count, then each
 * File in order, and createFromParcel reads back the same sequence, so a null list and an empty
 * list stay distinct.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Card Media
data class CardMedia(
    @SerializedName("is-upload-allowed")
    @Expose
    var isUploadAllowed: Boolean = false,

    @SerializedName("allowed-count")
    @Expose
    var allowedCount: Int = 0,

    @SerializedName("files")
    @Expose
    var files: List<File>? = null,

    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isUploadAllowed) 1 else 0)
        parcel.writeInt(allowedCount)
        if (files == null) {
            parcel.writeInt(0) // Write 0 to indicate null
        } else {
            parcel.writeInt(1) // Write 1 to indicate non-null
            // The count comes before the items so the reader knows how many File records follow.
            // For example, two files write 1, then 2, then two File records.
            parcel.writeInt(files!!.size)
            for (file in files!!) {
                file.writeToParcel(parcel, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CardMedia> {
        override fun createFromParcel(parcel: Parcel): CardMedia {
            return CardMedia(
                parcel.readInt() != 0,
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    // Each element is decoded in turn by File.createFromParcel, consuming the
                    // records in the order they were written.
                    MutableList(size) { File.createFromParcel(parcel) }
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<CardMedia?> {
            return arrayOfNulls(size)
        }
    }
}
