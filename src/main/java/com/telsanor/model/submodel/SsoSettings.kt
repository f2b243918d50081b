/*
 * Holds single sign-on settings read from JSON by Gson under the hyphenated keys, and copies them
 * through an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the same
 * fields in the same order. The nullable Boolean and the two nullable objects each get an int
 * presence marker first.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.login.LoginProvider

data class SsoSettings(
    @Expose@SerializedName("force-sso") val forceSso: Boolean? = false,
    @Expose@SerializedName("sso-idp") val sourceIdp: String? = LoginProvider.NONE.providerName,
    @Expose@SerializedName("sso-url") val ssoUrl: String? = "",
    @Expose@SerializedName("sso-enabled-email") val ssoEnabledEmail: String,
    @Expose@SerializedName("card-activation-info") val cardActivationInfo: List<CardActivationInfo>?= null,
    @Expose@SerializedName("sso-card-design") val ssoCardDesign: SSOCardDesign?= null,
): Parcelable {

    /**
     * Fields go out in constructor order, because createFromParcel reads them back by position.
     * Adding, removing or reordering a field here without the same change in createFromParcel
     * shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Boolean takes two ints: true is written as 1, 1, false as 1, 0, and null as a
        // single 0.
        if (forceSso == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (forceSso) 1 else 0)
        }        
        // Parcel.writeString accepts null, so the nullable strings need no marker of their own.
        parcel.writeString(sourceIdp)
        parcel.writeString(ssoUrl)
        // The reader turns a null read here into "", because the property is non-null.
        parcel.writeString(ssoEnabledEmail)
        // With two items this writes 1, 2, then each item's own fields; a null list writes only 0.
        if (cardActivationInfo == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(cardActivationInfo.size)
            for (info in cardActivationInfo) {
                info.writeToParcel(parcel, flags)
            }
        }
        if (ssoCardDesign == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            ssoCardDesign.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SsoSettings> {
        override fun createFromParcel(parcel: Parcel): SsoSettings {
            // Arguments are read in write order; each presence int is read first and decides
            // whether its value follows.
            return SsoSettings(
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "",
                if (parcel.readInt() == 0) null else {
                    // Size followed by the bare items, without per-item markers
                    val size = parcel.readInt()
                    // The list's initial capacity is set from the size just read.
                    val list = ArrayList<CardActivationInfo>(size)
                    repeat(size) {
                        list.add(CardActivationInfo.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                (if (parcel.readInt() != 0) SSOCardDesign.CREATOR.createFromParcel(parcel) else null)
            )
        }

        override fun newArray(size: Int): Array<SsoSettings?> {
            return arrayOfNulls(size)
        }
    }
}
