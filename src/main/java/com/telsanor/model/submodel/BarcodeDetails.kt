/*
 * Barcode settings parsed from JSON and passable between Android components as a Parcelable,
 * optionally nesting TOTP details.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BarcodeDetails(
    @SerializedName("barcode-type")
    @Expose
    var barcodeType: String? = null,

    @SerializedName("totp-enabled")
    @Expose
    var totpEnabled: Boolean,

    @SerializedName("totp-details")
    @Expose
    var totpDetails: TotpDetails? = null
) : Parcelable {
    /**
     * Reads must follow the exact order writeToParcel writes: type string, enabled flag as an int,
     * then the details.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() != 0,
        // A presence flag precedes the optional nested details
        if (parcel.readInt() == 0) null else TotpDetails.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(barcodeType)
            // Booleans travel as ints: true becomes 1, and any nonzero value reads back as true.
            writeInt(if (totpEnabled) 1 else 0)
            // With null details only 0 is written, so the reader gets 0 and stops; otherwise 1 is
            // followed by the nested fields.
            if (totpDetails == null) writeInt(0)
            else writeInt(1)
            totpDetails?.writeToParcel(this, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeDetails> {
        override fun createFromParcel(parcel: Parcel): BarcodeDetails {
            return BarcodeDetails(parcel)
        }

        override fun newArray(size: Int): Array<BarcodeDetails?> {
            return arrayOfNulls(size)
        }
    }
}
