/*
 * Assembles a card-invitation request body: callers chain setters on CardInvitationBodyBuilder,
 * then build() copies every builder field into a new body's properties and hands the builder's
 * context to the RequestBaseParam parent. Gson writes each @Expose property under its hyphenated
 * key. setContext must receive a non-null Context before build(), and setTimestamp and
 * setDeviceTimezone capture their values when called, not when build() runs.
 */
package com.lanleria.model

import android.content.Context
import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

/**
 * The constructor is private, so bodies come only from build(). The context!! throws
 * NullPointerException if setContext was skipped or was given null.
 */
class CardInvitationBody private constructor(builder: CardInvitationBodyBuilder) : RequestBaseParam(builder.context!!) {

    @SerializedName("app-type")
    @Expose
    val appType: String? = builder.appType

    @SerializedName("app-version")
    @Expose
    val appVersion: String? = builder.appVersion

    @SerializedName("user-token")
    @Expose
    val userToken: String? = builder.userToken

    /**
     * Private vars are still serialized, because Gson reads fields by reflection. The same applies
     * to identifiers, language, region and subApp.
     */
    @SerializedName("sign-in-region")
    @Expose
    private var signInRegion: String? = builder.signInRegion

    @SerializedName("identifiers")
    @Expose
    private var identifiers : ArrayList<String>? = builder.identifiers

    @SerializedName("device-token")
    @Expose
    val deviceToken: String? = builder.deviceToken

    @SerializedName("device-timezone")
    @Expose
    val deviceTimezone: String? = builder.deviceTimezone

    @SerializedName("timestamp")
    @Expose
    val timestamp: String? = builder.timestamp

    @SerializedName("limit")
    @Expose
    val limit: Int? = builder.limit

    @SerializedName("offset")
    @Expose
    val offset: Int? = builder.offset

    @SerializedName("language")
    @Expose
    private var language: String? = builder.language

    @SerializedName("region")
    @Expose
    private var region: String? = builder.region

    @SerializedName("sub-app")
    @Expose
    private var subApp: String? = null

    /**
     * Each setter stores its argument and returns this same builder, so calls chain. One builder
     * can build several bodies.
     */
    class CardInvitationBodyBuilder{

        @SerializedName("app-type")
        @Expose
        var appType: String? = null

        @SerializedName("app-version")
        @Expose
        var appVersion: String? = null

        @SerializedName("user-token")
        @Expose
        var userToken: String? = null

        @SerializedName("sign-in-region")
        @Expose
        var signInRegion: String? = null

        @SerializedName("identifiers")
        @Expose
        var identifiers : ArrayList<String>? = null

        @SerializedName("device-token")
        @Expose
        var deviceToken : String? = null

        @SerializedName("device-timezone")
        @Expose
        var deviceTimezone: String? = null

        @SerializedName("timestamp")
        @Expose
        var timestamp: String? = null

        @SerializedName("limit")
        @Expose
        var limit: Int? = null

        @SerializedName("offset")
        @Expose
        var offset: Int? = null

        @SerializedName("language")
        @Expose
        var language: String? = null

        @SerializedName("region")
        @Expose
        var region: String? = null


        var context: Context? = null

        fun setAppType(appType: String?): CardInvitationBodyBuilder {
            this.appType = appType
            return this
        }
        fun setAppVersion(appVersion: String?): CardInvitationBodyBuilder {
            this.appVersion = appVersion
            return this
        }
        fun setDeviceToken(deviceToken: String?): CardInvitationBodyBuilder {
            this.deviceToken = deviceToken
            return this
        }

        fun setContext(mContext: Context?): CardInvitationBodyBuilder {
            this.context = mContext
            return this
        }

        /**
         * Takes no argument and reads the zone from a new DateFormats on each call.
         */
        fun setDeviceTimezone(): CardInvitationBodyBuilder {

            this.deviceTimezone = DateFormats().timeZone
            return this
        }
        /**
         * An empty list is ignored and any earlier value stays, which is null by default. For
         * example, setIdentifiers(arrayListOf()) on a fresh builder keeps identifiers null.
         * arrayListOf("a") stores that very list, so the body built from it holds the same
         * reference.
         */
        fun setIdentifiers(identifiers: ArrayList<String>): CardInvitationBodyBuilder {
            if(identifiers.size != 0)
                this.identifiers = identifiers
            return this
        }
        fun setLanguage(language: String?): CardInvitationBodyBuilder {
            this.language = language
            return this
        }

        fun setLimit(limit: Int?):CardInvitationBodyBuilder {
            this.limit = limit
            return this
        }
        fun setOffset(offset: Int?):CardInvitationBodyBuilder {
            this.offset = offset
            return this
        }

        fun setRegion(region: String?): CardInvitationBodyBuilder {
            this.region = region
            return this
        }

        var sp: EncryptedPrefs? = null


        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): CardInvitationBodyBuilder {
            this.sp = sharedPreferenceData
            return this
        }
        fun setSignInRegion(signInRegion: String?): CardInvitationBodyBuilder {
            this.signInRegion = signInRegion
            return this
        }

        /**
         * The UTC time is taken when this method runs. A builder reused later sends the older time
         * unless setTimestamp is called again.
         */
        fun setTimestamp(): CardInvitationBodyBuilder {
            timestamp =
                DateFormats().currentUTCTimestamp()
            return this
        }

        fun setUserToken(userToken: String?): CardInvitationBodyBuilder {
            this.userToken = userToken
            return this
        }

        /**
         * Creates a new body from the builder's values at this moment. Later setter calls do not
         * change bodies already built.
         */
        fun build(): CardInvitationBody {
            return CardInvitationBody(this)
        }
    }

    /**
     * Kotlin runs initializers and init blocks in textual order, so this runs after subApp's null
     * initializer and replaces it. The outcome depends only on Utils.isNull, not on any builder
     * value.
     */
    init {
        this.subApp = if(!Utils.isNull(""))
            ""
            else null
    }
}
