/*
 * Carries an email and its list of registered region names between Android components through a
 * Parcel. Gson can also read the same two values from JSON.
 */
package com.zalvenor.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisteredRegions(

    @Expose
    @SerializedName("email")
    val email: String?,

    @Expose
    @SerializedName("registered-regions")
    val regions: ArrayList<String>?
) : Parcelable {

    /**
     * Reads in the same order writeToParcel writes: email, then the list. A null list written by
     * writeStringList comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createStringArrayList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeStringList(regions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegisteredRegions> {
        override fun createFromParcel(parcel: Parcel): RegisteredRegions {
            return RegisteredRegions(parcel)
        }

        override fun newArray(size: Int): Array<RegisteredRegions?> {
            return arrayOfNulls(size)
        }
    }

}
