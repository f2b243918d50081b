/*
 * Holds a region's web and api strings, which Gson fills from the matching JSON keys, and carries
 * them between Android components as a Parcelable through CREATOR.
 */
package com.zalvenor.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class Domains : Parcelable {

    /**
     * The empty-string defaults stay in place when the JSON omits a key.
     */
    @SerializedName("web")
    @Expose
    var web: String? = ""
    @SerializedName("api")
    @Expose
    var api: String? = ""

    constructor()

    constructor(
        web: String?,
        api: String?
    ) {
        this.web = web
        this.api = api
    }


    /**
     * Reads web and then api with readValue, in the order writeToParcel writes them; changing the
     * order on one side alone would swap the two fields.
     */
    protected constructor(`in`: Parcel) {
        this.web = `in`.readValue(String::class.java.classLoader) as String?
        this.api = `in`.readValue(String::class.java.classLoader) as String?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(web)
        dest.writeValue(api)
    }

    companion object CREATOR : Parcelable.Creator<Domains> {
        override fun createFromParcel(parcel: Parcel): Domains {
            return Domains(parcel)
        }

        override fun newArray(size: Int): Array<Domains?> {
            return arrayOfNulls(size)
        }
    }


}
