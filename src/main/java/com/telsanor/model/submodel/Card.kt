/*
 * Defines a card record that Gson fills from JSON keys and that Android can pass between
 * components inside a Parcel. Data comes in through the constructor properties, can be duplicated
 * with copy, and is flattened by writeToParcel and rebuilt by CREATOR.createFromParcel. Those two
 * methods share no state, only a byte order: the reader must take values back in exactly the
 * sequence the writer put them. Nullable nested objects and lists are preceded by a 0/1 presence
 * int, booleans travel as ints, and lists carry their size before their elements. Four properties
 * are marked with Expose(false, false), so Gson skips them when Expose filtering is on.
 */
package com.telsanor.model.submodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * lets Gson start from these defaults and overwrite only the keys present in the JSON. The four
 * properties marked Expose(deserialize = false, serialize = false) are position, isCardActivated,
 * token and tokenPresent; they are set only in code, by copy or by the parcel round trip.
 */
data class Card(
    @Expose(deserialize = false, serialize = false)
    var position: Int = 0,
    @Expose
    @SerializedName("card-id")
    var cardId: String = "",
    @Expose
    @SerializedName("card-name")
    var cardName: String = "",
    @Expose
    @SerializedName("card-topic")
    var cardTopic: String = "",
    @Expose
    @SerializedName("card-type")
    var cardType: String = "",
    @Expose
    @SerializedName("card-template-id")
    var cardTemplateId: String = "",
    @Expose
    @SerializedName("card-title")
    var cardTitle: String = "",
    @Expose
    @SerializedName("card-url")
    var cardUrl: String? = "",
    @Expose
    @SerializedName("card-credential")
    var cardCredential: String = "",
    @Expose
    @SerializedName("barcode-image-url")
    var barcodeImageUrl: String? = "",
    @Expose
    @SerializedName("barcode-type")
    var barcodeType: String = "",
    @Expose
    @SerializedName("card-terms-url")
    var cardTermsUrl: String? = "",
    @Expose
    @SerializedName("card-tnc-url")
    var cardTncUrl: String? = "",
    @Expose
    @SerializedName("created-at")
    var createdAt: String = "",
    @Expose
    @SerializedName("last-updated")
    var lastUpdated: String = "",
    @Expose
    @SerializedName("expired")
    var expired: String = "",
    @Expose
    @SerializedName("expiration-date")
    var expirationDate: String? = "",
    @Expose
    @SerializedName("expiration-date-text")
    var expirationDateText: String? = "",
    @Expose
    @SerializedName("expiration-user-tz")
    var expirationTimeZone: String? = "",
    @Expose
    @SerializedName("expiration-date-format")
    var expirationDateFormat: String? = "",
    @Expose
    @SerializedName("show-expiration")
    var showExpiration: Boolean = false,
    @Expose
    @SerializedName("permissible-offline-window")
    var permissibleOfflineWindow: Long? = 0,
    @Expose
    @SerializedName("card-editable")
    var cardEditable: Boolean = true,
    @Expose
    @SerializedName("allow-photo-navigation")
    var allowPhotoNavigation: Boolean = false,
    @Expose
    @SerializedName("issuance-type")
    var issuanceType: String = "",
    @Expose
    @SerializedName("terms-conditions")
    var termsConditions: String = "",
    @Expose
    @SerializedName("institute-id")
    var instituteId: String = "",
    @Expose
    @SerializedName("institute-email-id")
    var instituteEmailId: String = "",
    @Expose
    @SerializedName("force-sso")
    var isForceSso: String = "",
    @Expose(deserialize = false, serialize = false)
    var isCardActivated: Boolean = false,
    @Expose(deserialize = false, serialize = false)
    var token: String = "",
    @Expose(deserialize = false, serialize = false)
    var tokenPresent: Boolean = false,
    @Expose
    @SerializedName("api-token")
    var apiToken: String = "",
    @Expose
    @SerializedName("organization")
    var organization: String = "",
    @Expose
    @SerializedName("type")
    var type: String? = null,
    @Expose
    @SerializedName("support")
    var support: Support? = null,
    @Expose
    @SerializedName("custom-links")
    var customLinks: List<CustomLinks>? = null,
    @Expose
    @SerializedName("barcode-details")
    var barcodeDetails: BarcodeDetails? = null,
    @Expose
    @SerializedName("card-design")
    var cardDesign: CardDesign = CardDesign(),
    @Expose
    @SerializedName("card-media")
    var cardMedia: CardMedia? = null,
    @Expose
    @SerializedName("fields")
    var cardFieldsList: ArrayList<CardFields> = arrayListOf(),
    @Expose
    @SerializedName("authentication-fields")
    var authenticationFields: ArrayList<CardFields> = arrayListOf(),
    @Expose
    @SerializedName("sso-settings")
    var ssoSettings: SsoSettings? = null,
    @Expose
    @SerializedName("contacts")
    var contactList: ArrayList<Support>? = null,
    @Expose
    @SerializedName("access-control")
    var accessControl: AccessControl? = null,
    @Expose
    @SerializedName("card-feedback-url")
    var cardFeedbackUrl: String? = null
) : Parcelable {

    // Copy with deep-copied lists; missing optional texts become "" and a missing offline window becomes 0
    fun copy(position: Int = this.position): Card {
        // Arguments are positional, so their order must match the constructor; a new property must
        // be added here, in writeToParcel and in createFromParcel at the same spot. Nested objects
        // (support, barcodeDetails, cardDesign, cardMedia, ssoSettings, accessControl) are passed
        // by reference, so the copy shares them with the original. cardUrl, type and
        // cardFeedbackUrl keep any null. A null contactList becomes an empty ArrayList, so
        // parcelling the copy later writes a presence flag of 1 and a size of 0 instead of a
        // single 0.
        return Card(
            position,
            cardId,
            cardName,
            cardTopic,
            cardType,
            cardTemplateId,
            cardTitle,
            cardUrl,
            cardCredential,
            barcodeImageUrl ?: "",
            barcodeType,
            cardTermsUrl ?: "",
            cardTncUrl ?: "",
            createdAt,
            lastUpdated,
            expired,
            expirationDate ?: "",
            expirationDateText ?: "",
            expirationTimeZone ?: "",
            expirationDateFormat ?: "",
            showExpiration,
            permissibleOfflineWindow ?: 0L,
            cardEditable,
            allowPhotoNavigation,
            issuanceType,
            termsConditions,
            instituteId,
            instituteEmailId,
            isForceSso,
            isCardActivated,
            token,
            tokenPresent,
            apiToken,
            organization,
            type,
            support,
            customLinks?.map { it.copy() },
            barcodeDetails,
            cardDesign,
            cardMedia,
            ArrayList(cardFieldsList.map { it.copy() }),
            ArrayList(authenticationFields.map { it.copy() }),
            ssoSettings,
            ArrayList(contactList?.map { it.copy() } ?: emptyList()),
            accessControl,
            cardFeedbackUrl
        )
    }

    // Returns 0 because the flattened form holds no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The order of writes is the contract with createFromParcel below; reordering, adding or
    // removing one write without the matching read shifts every later value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(position)
        parcel.writeString(cardId)
        parcel.writeString(cardName)
        parcel.writeString(cardTopic)
        parcel.writeString(cardType)
        parcel.writeString(cardTemplateId)
        parcel.writeString(cardTitle)
        // writeString accepts null and readString returns it, so nullable strings round-trip
        // without a presence flag.
        parcel.writeString(cardUrl)
        parcel.writeString(cardCredential)
        parcel.writeString(barcodeImageUrl)
        parcel.writeString(barcodeType)
        parcel.writeString(cardTermsUrl)
        parcel.writeString(cardTncUrl)
        parcel.writeString(createdAt)
        parcel.writeString(lastUpdated)
        parcel.writeString(expired)
        parcel.writeString(expirationDate)
        parcel.writeString(expirationDateText)
        parcel.writeString(expirationTimeZone)
        parcel.writeString(expirationDateFormat)
        // Booleans are stored as 1 or 0; the reader turns them back with != 0.
        parcel.writeInt(if (showExpiration) 1 else 0)
        // A presence int comes before the Long. Example: null writes only 0; 3600 writes 1 and
        // then the long 3600, and the reader reads the long only after seeing 1.
        if (permissibleOfflineWindow == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(permissibleOfflineWindow!!)
        }
        parcel.writeInt(if (cardEditable) 1 else 0)
        parcel.writeInt(if (allowPhotoNavigation) 1 else 0)
        parcel.writeString(issuanceType)
        parcel.writeString(termsConditions)
        parcel.writeString(instituteId)
        parcel.writeString(instituteEmailId)
        parcel.writeString(isForceSso)
        parcel.writeInt(if (isCardActivated) 1 else 0)
        parcel.writeString(token)
        parcel.writeInt(if (tokenPresent) 1 else 0)
        parcel.writeString(apiToken)
        parcel.writeString(organization)
        parcel.writeString(type)
        // Flag first, then Support writes its own fields; the reader mirrors this with
        // Support.CREATOR only when the flag is 1.
        if (support == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            support!!.writeToParcel(parcel, flags)
        }
        if (customLinks == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The element count follows the presence flag so the reader knows how many values to
            // pull.
            parcel.writeInt(customLinks!!.size)
            for (customLink in customLinks!!) {
                // writeValue stores a type tag before each element, so readValue can rebuild it;
                // CustomLinks must be a type writeValue supports.
                parcel.writeValue(customLink)
            }
        }
        if (barcodeDetails == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            barcodeDetails!!.writeToParcel(parcel, flags)
        }
        // cardDesign is non-null, so it is written with no presence flag and always read back
        // unconditionally.
        cardDesign.writeToParcel(parcel, flags)
        if (cardMedia == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            cardMedia!!.writeToParcel(parcel, flags)
        }
        // The size comes first; an empty list writes just 0 and reads back as an empty list, never
        // null.
        parcel.writeInt(cardFieldsList.size)
        for (cardFields in cardFieldsList) {
            cardFields.writeToParcel(parcel, flags)
        }
        parcel.writeInt(authenticationFields.size)
        for (cardFields in authenticationFields) {
            cardFields.writeToParcel(parcel, flags)
        }
        if (ssoSettings == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            ssoSettings!!.writeToParcel(parcel, flags)
        }
        if (contactList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // A non-null but empty list writes 1 then 0, which the reader keeps apart from null's
            // single 0.
            parcel.writeInt(contactList!!.size)
            for (contacts in contactList!!) {
                contacts.writeToParcel(parcel, flags)
            }
        }
        // No presence flag here: writeValue encodes null itself, and the reader uses readValue
        // with a nullable cast.
        parcel.writeValue(accessControl)
        parcel.writeString(cardFeedbackUrl)
    }

    companion object CREATOR : Parcelable.Creator<Card> {
        /**
         * Reads each value in the same order writeToParcel wrote it, then builds the Card
         * positionally.
         */
        override fun createFromParcel(parcel: Parcel): Card {
            val position = parcel.readInt()
            // Values bound for non-null properties are asserted with !! when the Card is built, so
            // a null here throws a NullPointerException; the writer only stores null for the
            // nullable properties.
            val cardId = parcel.readString()
            val cardName = parcel.readString()
            val cardTopic = parcel.readString()
            val cardType = parcel.readString()
            val cardTemplateId = parcel.readString()
            val cardTitle = parcel.readString()
            val cardUrl = parcel.readString()
            val cardCredential = parcel.readString()
            val barcodeImageUrl = parcel.readString()
            val barcodeType = parcel.readString()
            val cardTermsUrl = parcel.readString()
            val cardTncUrl = parcel.readString()
            val createdAt = parcel.readString()
            val lastUpdated = parcel.readString()
            val expired = parcel.readString()
            val expirationDate = parcel.readString()
            val expirationDateText = parcel.readString()
            val expirationTimeZone = parcel.readString()
            val expirationDateFormat = parcel.readString()
            val showExpiration = parcel.readInt() != 0
            // Stays null when the flag is 0; otherwise the following long is the stored window.
            var permissibleOfflineWindow: Long? = null
            if (parcel.readInt() == 0) {
                permissibleOfflineWindow = null
            } else {
                permissibleOfflineWindow = parcel.readLong()
            }
            val cardEditable = parcel.readInt() != 0
            val allowPhotoNavigation = parcel.readInt() != 0
            val issuanceType = parcel.readString()
            val termsConditions = parcel.readString()
            val instituteId = parcel.readString()
            val instituteEmailId = parcel.readString()
            val isForceSso = parcel.readString()
            val isCardActivated = parcel.readInt() != 0
            val token = parcel.readString()
            val tokenPresent = parcel.readInt() != 0
            val apiToken = parcel.readString()
            val organization = parcel.readString()
            val type = parcel.readString()
            val support: Support?
            if (parcel.readInt() == 0) {
                support = null
            } else {
                // Support reads its own fields from the current parcel position, which must match
                // what support.writeToParcel wrote.
                support = Support.CREATOR.createFromParcel(parcel)
            }
            val customLinks: ArrayList<CustomLinks>?
            if (parcel.readInt() == 0) {
                customLinks = null
            } else {
                // A fresh list is built only when the flag is 1; flag 0 leaves customLinks null,
                // as it was on write.
                customLinks = arrayListOf()
                val customLinkSize = parcel.readInt()
                for (i in 0 until customLinkSize) {
                    // readValue uses Card's class loader to resolve the tagged type; each element
                    // must come back as a non-null CustomLinks or the cast throws.
                    customLinks.add(parcel.readValue(Card::class.java.classLoader) as CustomLinks)
                }
            }
            val barcodeDetails: BarcodeDetails?
            if (parcel.readInt() == 0) {
                barcodeDetails = null
            } else {
                barcodeDetails = BarcodeDetails.CREATOR.createFromParcel(parcel)
            }
            // Read with no flag check, matching the unconditional write of cardDesign.
            val cardDesign = CardDesign.CREATOR.createFromParcel(parcel)
            val cardMedia: CardMedia?
            if (parcel.readInt() == 0) {
                cardMedia = null
            } else {
                cardMedia = CardMedia.CREATOR.createFromParcel(parcel)
            }
            // The count is read before the list is filled; a size of 0 yields an empty list.
            val cardFieldsListSize = parcel.readInt()
            val cardFieldsList: ArrayList<CardFields> = arrayListOf()
            for (i in 0 until cardFieldsListSize) {
                cardFieldsList.add(CardFields.CREATOR.createFromParcel(parcel))
            }
            val authenticationFieldsSize = parcel.readInt()
            val authenticationFields: ArrayList<CardFields> = arrayListOf()
            for (i in 0 until authenticationFieldsSize) {
                authenticationFields.add(CardFields.CREATOR.createFromParcel(parcel))
            }
            val ssoSettings: SsoSettings?
            if (parcel.readInt() == 0) {
                ssoSettings = null
            } else {
                ssoSettings = SsoSettings.CREATOR.createFromParcel(parcel)
            }

            val contactList: ArrayList<Support>?
            if (parcel.readInt() == 0) {
                contactList = null
            } else {
                // Mirrors the writer: flag, then count, then that many Support objects read in
                // sequence.
                contactList = arrayListOf()
                val contactSize = parcel.readInt()
                for (i in 0 until contactSize) {
                    contactList.add(Support.CREATOR.createFromParcel(parcel))
                }
            }
            // The cast to AccessControl? accepts the null that writeValue stored for a missing
            // value.
            val accessControl = parcel.readValue(Card::class.java.classLoader) as AccessControl?
            val cardFeedbackUrl = parcel.readString()

            // Positional order must match the constructor, as in copy.
            return Card(
                position,
                cardId!!,
                cardName!!,
                cardTopic!!,
                cardType!!,
                cardTemplateId!!,
                cardTitle!!,
                cardUrl,
                cardCredential!!,
                barcodeImageUrl,
                barcodeType!!,
                cardTermsUrl,
                cardTncUrl,
                createdAt!!,
                lastUpdated!!,
                expired!!,
                expirationDate,
                expirationDateText,
                expirationTimeZone,
                expirationDateFormat,
                showExpiration,
                permissibleOfflineWindow,
                cardEditable,
                allowPhotoNavigation,
                issuanceType!!,
                termsConditions!!,
                instituteId!!,
                instituteEmailId!!,
                isForceSso!!,
                isCardActivated,
                token!!,
                tokenPresent,
                apiToken!!,
                organization!!,
                type,
                support,
                customLinks,
                barcodeDetails,
                cardDesign,
                cardMedia,
                cardFieldsList,
                authenticationFields,
                ssoSettings,
                contactList,
                accessControl,
                cardFeedbackUrl

            )
        }

        /**
         * Gives Android an array of the given length, every slot null, for parcelled Card arrays.
         */
        override fun newArray(size: Int): Array<Card?> {
            return arrayOfNulls(size)
        }
    }

}
