/*
 * Wraps an optional InvalidSSOTemplate, which Gson fills from the "invalid-sso-template" key, and
 * carries it between Android components as a Parcel.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SSOCardDesign(
    @Expose
    @SerializedName("invalid-sso-template")
    val invalidSSOTemplate: InvalidSSOTemplate? = null

) : Parcelable {
    // The template is preceded by a 0/1 presence flag.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else InvalidSSOTemplate.CREATOR.createFromParcel(parcel)
    ) {
    }

    /**
     * Writes 0 alone when there is no template, or 1 followed by the template's own fields; the
     * Parcel constructor checks that flag before calling InvalidSSOTemplate.CREATOR, so both sides
     * must agree.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val invalidSSOTemplate = this.invalidSSOTemplate
        if (invalidSSOTemplate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            invalidSSOTemplate.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SSOCardDesign> {
        override fun createFromParcel(parcel: Parcel): SSOCardDesign {
            return SSOCardDesign(parcel)
        }

        override fun newArray(size: Int): Array<SSOCardDesign?> {
            return arrayOfNulls(size)
        }
    }

}
