/*
 * Holds a regions-lookup reply that Gson fills from the status, total-found and regions keys; the
 * object can be carried in a Parcel, and writeToParcel and the Parcel constructor use the same
 * field order.
 */
package com.zalvenor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRegionsDataResponse: Parcelable{

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("total-found")
    @Expose
    var totalFound: Int? = null

    @SerializedName("regions")
    @Expose
    var regions: List<Region>? = null


    constructor()

    /**
     * Reads status, totalFound and then the regions list; readArrayList rebuilds each Region
     * through its CREATOR using Region's class loader, because writeList stored each element as a
     * Parcelable value.
     */
    protected constructor(`in`: Parcel) {
        this.status = `in`.readValue(String::class.java.classLoader) as String?
        this.totalFound = `in`.readValue(Int::class.java.classLoader) as Int?
        this.regions = `in`.readArrayList(Region::class.java.classLoader) as List<Region>?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(status)
        dest.writeValue(totalFound)
        dest.writeList(regions)
    }

    companion object CREATOR : Parcelable.Creator<GetRegionsDataResponse> {
        override fun createFromParcel(parcel: Parcel): GetRegionsDataResponse {
            return GetRegionsDataResponse(parcel)
        }

        override fun newArray(size: Int): Array<GetRegionsDataResponse?> {
            return arrayOfNulls(size)
        }
    }

}
