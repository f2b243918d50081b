/*
 * Carries the offline card configuration that Gson maps from the JSON keys "card-activation-info"
 * and "offline-card-design", and lets Android pass it between components as a Parcel.
 * writeToParcel and the Parcel constructor must stay mirror images: the list block is written and
 * read first, then the design block, so reordering either side shifts every later read.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OfflineCardSetting(
    @Expose
    @SerializedName("card-activation-info")
    var cardActivationInfoList: List<CardActivationInfo>? = null,

    @Expose
    @SerializedName("offline-card-design")
    var offlineCardDesign: OfflineCardDesign? = null
) : Parcelable

{
    // Each nullable value is preceded by a 0/1 presence flag; the list also carries its size.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null
        else List(parcel.readInt()) { CardActivationInfo.CREATOR.createFromParcel(parcel) },
        if (parcel.readInt() != 0) OfflineCardDesign.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val cardActivationInfoList = this.cardActivationInfoList
        if (cardActivationInfoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The Parcel constructor passes this count to List(size) to know how many
            // CardActivationInfo entries to rebuild; an empty list writes 1 then 0 and comes back
            // as an empty list, not null.
            parcel.writeInt(cardActivationInfoList.size)
            for (info in cardActivationInfoList) {
                info.writeToParcel(parcel, flags)
            }
        }
        val offlineCardDesign = this.offlineCardDesign
        if (offlineCardDesign == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            offlineCardDesign.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OfflineCardSetting> {
        override fun createFromParcel(parcel: Parcel): OfflineCardSetting {
            return OfflineCardSetting(parcel)
        }

        override fun newArray(size: Int): Array<OfflineCardSetting?> {
            return arrayOfNulls(size)
        }
    }

}
