/*
 * Holds one card field as Gson reads it from hyphenated JSON keys, and carries it between Android
 * components through hand-written Parcel code. writeToParcel and CREATOR.createFromParcel must
 * keep the same order: five strings, booleans stored as 1 or 0, the two length ints, more strings,
 * and last a presence flag before the optional display info. Sorting looks only at fieldEditable,
 * and hashing only at fieldKey.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

//Card Fields
data class CardFields(
    @SerializedName("field-type")
    @Expose
    var fieldType: String? = null,

    @SerializedName("field-label")
    @Expose
    var fieldLabel: String? = null,

    @SerializedName("field-tip")
    @Expose
    var fieldTip: String? = null,

    @SerializedName("field-key")
    @Expose
    var fieldKey: String? = null,

    @SerializedName("field-value")
    @Expose
    var fieldValue: String? = null,

    @SerializedName("field-value-visible")
    @Expose
    var fieldValueVisible: Boolean = false,

    @SerializedName("field-editable")
    @Expose
    var fieldEditable: Boolean = false,

    @SerializedName("field-moderation-required")
    @Expose
    var fieldModerationRequired: Boolean = false,

    @SerializedName("field-max-length")
    @Expose
    var fieldMaxLength: Int = 0,

    @SerializedName("field-min-length")
    @Expose
    var fieldMinLength: Int = 0,

    @SerializedName("field-required")
    @Expose
    var fieldRequired: Boolean = false,

    @SerializedName("field-visible")
    @Expose
    var fieldVisible: Boolean = false,

    @SerializedName("field-source")
    @Expose
    var fieldSource: String? = null,

    @SerializedName("field-source-key")
    @Expose
    var fieldSourceKey: String? = null,

    @SerializedName("field-disable-deeplink")
    @Expose
    var fieldDisableDeepLink: Boolean = false,

    @SerializedName("field-format")
    @Expose
    var fieldFormat: String? = null,

    @SerializedName("field-display-info")
    @Expose
    var fieldDisplayInfo: FieldDisplayInfo? = null,

    ) : Parcelable, Comparable<CardFields> {
    // Puts non-editable fields before editable ones. For example, if this is editable and other is
    // not, the result is 1, so an ascending sort places this field later. Two fields with the same
    // flag compare as 0, so a stable sort keeps their original order.
    override fun compareTo(other: CardFields): Int {

        val fieldEditable1 = this.fieldEditable
        val fieldEditable2 = other.fieldEditable

        return if (fieldEditable1 == fieldEditable2) {
            0
        } else {
            if (fieldEditable1)
                1
            else
                -1
        }
    }

    override fun describeContents(): Int = 0

    // The hash depends only on fieldKey, and a null key gives 0. Fields that share a key but
    // differ elsewhere collide, but equal instances still hash alike because equals includes
    // fieldKey.
    override fun hashCode(): Int {
        return fieldKey?.hashCode() ?: 0
    }

    // Each write here must match a read at the same position in createFromParcel. Adding or
    // reordering one on only one side shifts every later value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fieldType)
        parcel.writeString(fieldLabel)
        parcel.writeString(fieldTip)
        parcel.writeString(fieldKey)
        parcel.writeString(fieldValue)
        parcel.writeInt(if (fieldValueVisible) 1 else 0)
        parcel.writeInt(if (fieldEditable) 1 else 0)
        parcel.writeInt(if (fieldModerationRequired) 1 else 0)
        parcel.writeInt(fieldMaxLength)
        parcel.writeInt(fieldMinLength)
        parcel.writeInt(if (fieldRequired) 1 else 0)
        parcel.writeInt(if (fieldVisible) 1 else 0)
        parcel.writeString(fieldSource)
        parcel.writeString(fieldSourceKey)
        parcel.writeInt(if (fieldDisableDeepLink) 1 else 0)
        parcel.writeString(fieldFormat)
        // A presence flag comes first because a null has no writeToParcel to call, and the reader
        // checks this flag before decoding.
        if (fieldDisplayInfo == null) {
            parcel.writeInt(0) // Write 0 to indicate null
        } else {
            parcel.writeInt(1) // Write 1 to indicate non-null
            fieldDisplayInfo!!.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CardFields> {
        override fun createFromParcel(parcel: Parcel): CardFields {
            // Arguments are positional, so every read must line up with both the write order and
            // the constructor parameter order. Any nonzero int reads back as true.
            return CardFields(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                if (parcel.readInt() != 0)
                    kotlinx.parcelize.parcelableCreator<FieldDisplayInfo>().createFromParcel(parcel)
                else
                    null
            )
        }

        override fun newArray(size: Int): Array<CardFields?> {
            return arrayOfNulls(size)
        }
    }
}
