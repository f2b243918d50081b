/*
 * Holds support contact details mapped from JSON by Gson and copies them through an Android
 * Parcel. Every field is a nullable String written in constructor order and read back by position.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Support(
    @Expose@SerializedName("email") var email: String? = null,
    @Expose@SerializedName("phone") var phone: String? = null,
    @Expose@SerializedName("message") var message: String? = null,
    @Expose@SerializedName("type") var type: String? = null,
    @Expose@SerializedName("ref") var ref: String? = null,
    @Expose@SerializedName("title") var title: String? = null,
    @Expose@SerializedName("company") var company: String? = null,
    @Expose@SerializedName("role") var role: String? = null,
    @Expose@SerializedName("name") var name: String? = null
): Parcelable {

    /**
     * Nine strings are written, and writeString accepts null, so no presence markers are needed.
     * Any new field must be added here and in createFromParcel at the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(message)
        parcel.writeString(type)
        parcel.writeString(ref)
        parcel.writeString(title)
        parcel.writeString(company)
        parcel.writeString(role)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Support> {
        override fun createFromParcel(parcel: Parcel): Support {
            // Each readString fills the next constructor argument in order, so the first value
            // read becomes email and the ninth becomes name. A null that was written comes back as
            // null.
            return Support(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * The array is created empty, with every slot null.
         */
        override fun newArray(size: Int): Array<Support?> {
            return arrayOfNulls(size)
        }
    }

}
