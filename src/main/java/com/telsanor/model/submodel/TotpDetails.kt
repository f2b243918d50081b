/*
 * Holds TOTP settings (algorithm name, period in seconds and a Parameters object) mapped from JSON
 * by Gson. They are copied through a Parcel in a fixed order: string, long, then the nested
 * object.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import unnamed.Parameters

data class TotpDetails(
    @SerializedName("algorithm") val algorithm: String,
    @SerializedName("period-sec") val periodSec: Long,
    @SerializedName("parameters") val parameters: Parameters
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(algorithm)
        parcel.writeLong(periodSec)
        // Parameters writes its own fields inline with no presence marker, so it must never be
        // null here.
        parameters.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TotpDetails> {
        override fun createFromParcel(parcel: Parcel): TotpDetails {
            return TotpDetails(
                parcel.readString()!!,
                parcel.readLong(),
                Parameters.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TotpDetails?> {
            return arrayOfNulls(size)
        }
    }
}
