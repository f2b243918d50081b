/*
 * Holds a reply that Gson fills from the status, code, message and data keys, with data as a
 * RegisteredRegions object, and that can travel in a Parcel through CREATOR.
 */
package com.zalvenor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRegisteredRegionResponse : Parcelable{

    @SerializedName("status")
    @Expose
    var status : String? = null

    @SerializedName("code")
    @Expose
    var code : String? = null

    @SerializedName("message")
    @Expose
    var message : String? = null

    @SerializedName("data")
    @Expose
    var data : RegisteredRegions? = null

    constructor()

    /**
     * Reads status, code, message and data in exactly the order writeToParcel writes them.
     * Changing either side alone shifts the fields.
     */
    constructor(parcel: Parcel) : this() {
        status = parcel.readString()
        code = parcel.readString()
        message = parcel.readString()
        // readParcelable needs the RegisteredRegions class loader to find its CREATOR; a null data
        // written by writeParcelable reads back as null.
        data = parcel.readParcelable(RegisteredRegions::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        // Passes flags on, so the nested RegisteredRegions writes itself under the same flags as
        // this object.
        parcel.writeParcelable(data, flags)
    }

    companion object CREATOR : Parcelable.Creator<GetRegisteredRegionResponse> {
        override fun createFromParcel(parcel: Parcel): GetRegisteredRegionResponse {
            return GetRegisteredRegionResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetRegisteredRegionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
