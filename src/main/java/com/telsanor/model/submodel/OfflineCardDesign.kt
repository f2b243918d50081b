/*
 * Gson-mapped wrapper holding one optional template. It passes through an Android Parcel as a
 * presence marker followed by the template's own Parcel data.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OfflineCardDesign(
    @Expose
    @SerializedName("offline-card-template")
    var offlineCardTemplate: OfflineCardTemplate? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copies the property into a local value so the null check and the write use the same
        // reference, even though the property is mutable.
        val template = offlineCardTemplate
        if (template == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            template.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfflineCardDesign> {
        override fun createFromParcel(parcel: Parcel): OfflineCardDesign {
            // Reads the marker first. Only a non-zero marker makes the template's creator consume
            // the following data, keeping the read position aligned with writeToParcel.
            return OfflineCardDesign(
                if (parcel.readInt() == 0) null else OfflineCardTemplate.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<OfflineCardDesign?> {
            return arrayOfNulls(size)
        }
    }
}
