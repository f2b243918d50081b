/*
 * Describes one region by its abbr, name and Domains, mapped by Gson from the matching JSON keys;
 * it is the element type of the GetRegionsDataResponse regions list and travels in a Parcel
 * through CREATOR.
 */
package com.zalvenor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Region : Parcelable{

    @SerializedName("abbr")
    @Expose
    var abbr: String? = ""

    @SerializedName("name")
    @Expose
    var name: String? = ""

    /**
     * Starts as an empty Domains, so an instance made with the no-arg constructor has non-null
     * domains until Gson or a caller replaces it.
     */
    @SerializedName("domains")
    @Expose
    var domains: Domains? = Domains()


    constructor()

    protected constructor(`in`: Parcel) {

        this.abbr = `in`.readValue(String::class.java.classLoader) as String?
        this.name = `in`.readValue(String::class.java.classLoader) as String?
        this.domains = `in`.readValue(Domains::class.java.classLoader) as Domains?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(abbr)
        dest.writeValue(name)
        dest.writeValue(domains)
    }

    companion object CREATOR : Parcelable.Creator<Region> {
        override fun createFromParcel(parcel: Parcel): Region {
            return Region(parcel)
        }

        override fun newArray(size: Int): Array<Region?> {
            return arrayOfNulls(size)
        }
    }
}
