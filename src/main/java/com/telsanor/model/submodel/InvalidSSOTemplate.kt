/*
 * Gson-mapped set of optional colour strings, a tint number, banner text and four optional flags.
 * It passes through an Android Parcel by writing each field in declaration order. Nullable
 * non-string fields get an int presence marker ahead of their value, so createFromParcel can
 * rebuild null distinctly from a real value.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InvalidSSOTemplate(

    @Expose
    @SerializedName("card-bodyview-bg-color")
    val cardBodyviewBgColor: String? = null,

    @Expose
    @SerializedName("card-bodyview-label-color")
    val cardBodyviewLabelColor: String? = null,

    @Expose
    @SerializedName("card-tint")
    val cardTint: Double? = null,

    @Expose
    @SerializedName("card-bg-color")
    val cardBgColor: String? = null,

    @Expose
    @SerializedName("card-label-color")
    val cardLabelColor: String? = null,

    @Expose
    @SerializedName("banner-text")
    val bannerText: String? = null,

    @Expose
    @SerializedName("banner-bg-color")
    val bannerBgColor: String? = null,

    @Expose
    @SerializedName("banner-label-color")
    val bannerLabelColor: String? = null,

    @Expose
    @SerializedName("card-active")
    val cardActive: Boolean? = null,

    @Expose
    @SerializedName("card-animation")
    val cardAnimation: Boolean? = null,

    @Expose
    @SerializedName("under-moderation")
    val underModeration: Boolean? = null,

    @Expose
    @SerializedName("signature")
    val signature: Boolean? = null

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardBodyviewBgColor)
        parcel.writeString(cardBodyviewLabelColor)
        // A null Double writes only a 0 marker. A set value writes marker 1 and then the double.
        // For example, cardTint 0.5 becomes ints/doubles 1, 0.5, and null becomes just 0, so 0.0
        // and null stay distinct.
        cardTint?.let {
            parcel.writeInt(1)
            parcel.writeDouble(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(cardBgColor)
        parcel.writeString(cardLabelColor)
        parcel.writeString(bannerText)
        parcel.writeString(bannerBgColor)
        parcel.writeString(bannerLabelColor)
        // Each nullable Boolean takes the same two-step form: true writes 1, 1; false writes 1, 0;
        // null writes a single 0. The same pattern repeats for the three flags below.
        cardActive?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        cardAnimation?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        underModeration?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        signature?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InvalidSSOTemplate> {
        override fun createFromParcel(parcel: Parcel): InvalidSSOTemplate {
            // The arguments are positional, so their order must match both the constructor's
            // parameter order and the write sequence above. Adding or moving a field means
            // changing all three together. Each marker check reads the value only when the marker
            // is non-zero, mirroring the writes.
            return InvalidSSOTemplate(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<InvalidSSOTemplate?> {
            return arrayOfNulls(size)
        }
    }
}
