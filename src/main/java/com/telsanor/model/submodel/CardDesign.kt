/*
 * Holds the display settings for a card (logo, colours, layout, animation, moderation and banner
 * text, status and offline settings), read from JSON by Gson under the hyphenated keys in each
 * annotation. It also implements Parcelable, so an instance can be passed between Android
 * components. writeToParcel flattens every property into the parcel in constructor order. The
 * nested Creator rebuilds the object by reading the same sequence straight into the constructor.
 * Android finds that Creator through the static CREATOR field.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Defaults apply when a value is not supplied: cardActive is true, cardLayout is "right", language
 * is "en" and offlineCardSettings is a fresh instance. The last three properties carry no Gson
 * annotations but still travel through the parcel.
 */
data class CardDesign(

    @Expose
    @SerializedName("card-action-info")
    var cardActionInfo: CardActionInfo? = null,

    @Expose
    @SerializedName("card-active")
    var cardActive: Boolean= true,

    @Expose
    @SerializedName("card-logo-type")
    var cardLogoType: String? = null,

    @Expose
    @SerializedName("card-logo-url")
    var cardLogoUrl: String? = null,

    @Expose
    @SerializedName("card-logo-alternate-text")
    var cardLogoAlternateText: String? = null,

    @Expose
    @SerializedName("card-text")
    var cardText: String?  =null,

    @Expose
    @SerializedName("card-bg-color")
    var cardBgColor: String? = null,

    @Expose
    @SerializedName("card-label-color")
    var cardLabelColor: String? = null,

    @Expose
    @SerializedName("card-layout")
    var cardLayout: String = ""+"right",

    @Expose
    @SerializedName("card-animation")
    var cardAnimation: Boolean = false,

    @Expose
    @SerializedName("card-animation-color")
    var cardAnimationColor: String? = null,

    @Expose
    @SerializedName("card-hologram")
    var cardHologram: Boolean = false,

    @Expose
    @SerializedName("card-tint")
    var cardTint: Float? = null,

    @Expose
    @SerializedName("under-moderation")
    var underModeration: Boolean = false,

    @Expose
    @SerializedName("moderation-text")
    var moderationText: String? = null,

    @Expose
    @SerializedName("moderation-bg-color")
    var moderationBgColor: String? = null,

    @Expose
    @SerializedName("moderation-label-color")
    var moderationLabelColor: String? = null,

    @Expose
    @SerializedName("banner-text")
    var bannerText: String? = null,

    @Expose
    @SerializedName("banner-bg-color")
    var bannerBgColor: String? = null,

    @Expose
    @SerializedName("banner-label-color")
    var bannerLabelColor: String? = null,

    @Expose
    @SerializedName("banner-info-url")
    var bannerInfoUrl: String? = null,

    @Expose
    @SerializedName("signature")
    var signature: Boolean = false,

    @Expose
    @SerializedName("card-status")
    var cardStatus: CardStatus? = null,

    @Expose
    @SerializedName("offline-card-settings")
    var offlineCardSettings: OfflineCardSetting = OfflineCardSetting(),

    @Expose
    @SerializedName("card-footer-image")
    var cardFooterImage: String? = null,

    @Expose
    @SerializedName("card-bodyview-bg-color")
    var cardBodyviewBgColor: String? = null,

    @Expose
    @SerializedName("card-bodyview-label-color")
    var cardBodyviewLabelColor: String? = null,

    @Expose
    @SerializedName("language")
    var language: String = "en",

    var deactivated: Boolean = false,

    var isSSOVerified: Boolean = false,

    var signatureAdded: Boolean = false
) : Parcelable {

    // Writes follow constructor order, and createFromParcel reads positionally in that same order.
    // A new or reordered property needs a matching write and read at the same position, otherwise
    // every later read is shifted and gets the wrong data.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue stores a type tag with the object, so null is recorded too. readValue then
        // returns null, which the nullable cast accepts.
        parcel.writeValue(cardActionInfo)
        // Booleans go in as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (cardActive) 1 else 0)
        parcel.writeString(cardLogoType)
        parcel.writeString(cardLogoUrl)
        parcel.writeString(cardLogoAlternateText)
        parcel.writeString(cardText)
        parcel.writeString(cardBgColor)
        parcel.writeString(cardLabelColor)
        // cardLayout is non-null, so the reader's readString()!! for this slot always receives a
        // string; the same holds for language below.
        parcel.writeString(cardLayout)
        parcel.writeInt(if (cardAnimation) 1 else 0)
        parcel.writeString(cardAnimationColor)
        parcel.writeInt(if (cardHologram) 1 else 0)
        // A presence flag precedes the optional tint value
        val cardTint = this.cardTint
        // Copying the mutable property into a local val lets the compiler smart-cast it to Float
        // for writeFloat. The reader treats a 0 flag as null and skips the float.
        if (cardTint == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeFloat(cardTint)
        }
        parcel.writeInt(if (underModeration) 1 else 0)
        parcel.writeString(moderationText)
        parcel.writeString(moderationBgColor)
        parcel.writeString(moderationLabelColor)
        parcel.writeString(bannerText)
        parcel.writeString(bannerBgColor)
        parcel.writeString(bannerLabelColor)
        parcel.writeString(bannerInfoUrl)
        parcel.writeInt(if (signature) 1 else 0)
        parcel.writeValue(cardStatus)
        // The nested settings write their fields inline, with no header. The reader therefore
        // calls OfflineCardSetting.CREATOR.createFromParcel at exactly this point in the sequence.
        offlineCardSettings.writeToParcel(parcel, flags)
        parcel.writeString(cardFooterImage)
        parcel.writeString(cardBodyviewBgColor)
        parcel.writeString(cardBodyviewLabelColor)
        parcel.writeString(language)
        parcel.writeInt(if (deactivated) 1 else 0)
        parcel.writeInt(if (isSSOVerified) 1 else 0)
        parcel.writeInt(if (signatureAdded) 1 else 0)
    }

    // Returning 0 reports no special contents, such as file descriptors, in the flattened data.
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CardDesign> {
        /**
         * Each argument consumes the next value in write order. For example, the thirteenth
         * argument reads the tint flag and then reads a float only when that flag is nonzero.
         */
        override fun createFromParcel(parcel: Parcel): CardDesign {
            return CardDesign(
                parcel.readValue(CardDesign::class.java.classLoader) as CardActionInfo?,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readValue(CardDesign::class.java.classLoader) as CardStatus?,
                OfflineCardSetting.CREATOR.createFromParcel(parcel),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0)
        }

        /**
         * Parcel uses this to allocate typed arrays; every slot starts as null until it is filled.
         */
        override fun newArray(size: Int): Array<CardDesign?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardDesign> = Creator()
    }
}
