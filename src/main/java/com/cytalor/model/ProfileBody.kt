package com.cytalor.model

import android.content.Context
import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.cytalor.model.submodel.MigrationInfo
import com.cytalor.model.submodel.UserProfileBody
import com.utilities.DateFormats

/**
 * The constructor is private, so ProfileBodyBuilder.build() is the only way to create one.
 * context!! throws a NullPointerException when build() runs without setContext or assignContext,
 * while every other field may stay null.
 */
class ProfileBody private constructor(profileBodyBuilder: ProfileBodyBuilder) :
    RequestBaseParam(profileBodyBuilder.context!!) {
    /**
     * Each val below is read once from the builder during construction, so setters called on the
     * builder after build() leave an already built body unchanged.
     */
    @Expose
    @SerializedName("action")
    val action: String? = profileBodyBuilder.action

    @Expose
    @SerializedName("app-version")
    val appVersion: String? = profileBodyBuilder.appVersion

    @Expose
    @SerializedName("user")
    val user: UserProfileBody? = profileBodyBuilder.user

    @Expose
    @SerializedName("user-token")
    val userToken: String? = profileBodyBuilder.userToken

    @Expose
    @SerializedName("app-type")
    val appType: String? = profileBodyBuilder.appType

    @Expose
    @SerializedName("source-idp")
    val sourceIdp: String? = profileBodyBuilder.sourceIdp

    @Expose
    @SerializedName("device-timezone")
    val deviceTimezone: String? = profileBodyBuilder.deviceTimezone

    @Expose
    @SerializedName("device-token")
    val deviceToken: String? = profileBodyBuilder.deviceToken

    @Expose
    @SerializedName("request-timestamp")
    val requestTimestamp: String? = profileBodyBuilder.requestTimestamp

    @Expose
    @SerializedName("region")
    val region: String? = profileBodyBuilder.region

    /**
     * This nested object is written under migration-info and holds a migrated-region whose source
     * and target are both strings.
     */
    @Expose
    @SerializedName("migration-info")
    val mMigrationInfo: MigrationInfo? = profileBodyBuilder.mMigrationInfo

    @Expose
    @SerializedName("language")
    val language: String? = profileBodyBuilder.language

    @Expose
    @SerializedName("token")
    val token: String? = profileBodyBuilder.token

    @Expose
    @SerializedName("source")
    val source: String? = profileBodyBuilder.source

    /**
     * These two are copied by build(): setImagePath and setThumpImage write the builder's private
     * fields, which this class cannot read. Their setters are private, so only build() sets them,
     * and Gson leaves them out when null unless serializeNulls is on.
     */
    @Expose
    @SerializedName("imagepath")
    var imagePath: String? = null
        private set

    @Expose
    @SerializedName("thumpImage")
    var thumpImage: String? = null
        private set


    /**
     * This is a mutable holder in which every property setter is private, so values come in only
     * through the methods below. The set* methods with a builder return type give back this for
     * chaining. The assign* methods, setMMigrationInfo, setRequestTimestamp(String?) and
     * setDeviceTimezone(String?) return Unit and cannot be chained.
     */
    class ProfileBodyBuilder {
        @Expose
        @SerializedName("action")
        var action: String? = null
            private set
        var context: Context? = null
            private set
        @Expose
        @SerializedName("app-version")
        var appVersion: String? = null
            private set
        @Expose
        @SerializedName("app-type")
        var appType: String? = null
            private set
        @Expose
        @SerializedName("device-timezone")
        var deviceTimezone: String? = null
            private set
        @Expose
        @SerializedName("device-token")
        var deviceToken: String? = null
            private set
        @Expose
        @SerializedName("language")
        var language: String? = null
            private set
        @Expose
        @SerializedName("region")
        var region: String? = null
            private set
        @Expose
        @SerializedName("request-timestamp")
        var requestTimestamp: String? = null
            private set
        @Expose
        @SerializedName("user")
        var user: UserProfileBody? = null
            private set
        @Expose
        @SerializedName("user-token")
        var userToken: String? = null
            private set
        @Expose
        @SerializedName("source-idp")
        var sourceIdp: String? = null
            private set
        @Expose
        @SerializedName("token")
        var token: String? = null
            private set
        @Expose
        @SerializedName("source")
        var source: String? = null
            private set

        var sharedPreferenceData: EncryptedPrefs? = null
            private set

        /**
         * Private with no getter, so ProfileBody cannot read it; build() copies the value set here
         * into the built body.
         */
        @Expose
        @SerializedName("imagepath")
        private var imagePath: String? = null

        @Expose
        @SerializedName("thumpImage")
        private var thumpImage: String? = null


        @Expose
        @SerializedName("migration-info")
        var mMigrationInfo: MigrationInfo? = null
            private set

        fun setImagePath(imagePath: String?): ProfileBodyBuilder = this.apply { this.imagePath = imagePath }

        fun setThumpImage(thumpImage: String?): ProfileBodyBuilder = this.apply { this.thumpImage = thumpImage }

        /**
         * This method takes a non-null MigrationInfo and chains. setMMigrationInfo below accepts
         * null but returns Unit.
         */
        fun setMigrationInfo(migrationInfo: MigrationInfo)= this.apply { this.mMigrationInfo = migrationInfo }

        /**
         * Chaining works through apply, for example
         * ProfileBodyBuilder().setContext(ctx).setAction(a).setRequestTimestamp().build().
         */
        fun setAction(action: String?): ProfileBodyBuilder =
            this.apply { this.action = action }

        fun setContext(context: Context?): ProfileBodyBuilder =
            this.apply { this.context = context }

        fun setAppVersion(appVersion: String?): ProfileBodyBuilder =
            this.apply { this.appVersion = appVersion }

        fun setAppType(appType: String?): ProfileBodyBuilder =
            this.apply { this.appType = appType }

        /**
         * The no-argument overload reads the zone from a new DateFormats at call time.
         * setDeviceTimezone(String?) stores a value given by the caller instead.
         */
        fun setDeviceTimezone(): ProfileBodyBuilder =
            this.apply { this.deviceTimezone = DateFormats().getTimeZone() }

        fun setDeviceToken(deviceToken: String?): ProfileBodyBuilder =
            this.apply { this.deviceToken = deviceToken }

        /**
         * The parameter is non-null here, so a null language can only be stored through
         * assignLanguage.
         */
        fun setLanguage(language: String): ProfileBodyBuilder =
            this.apply { this.language = language }

        /**
         * As with language, a null region can only be stored through assignRegion.
         */
        fun setRegion(region: String): ProfileBodyBuilder =
            this.apply { this.region = region }

        /**
         * The stamp comes from DateFormats().currentUTCTimestamp() when this setter runs, not when
         * build() or the request runs. A builder that is kept and reused sends the old stamp
         * unless this is called again.
         */
        fun setRequestTimestamp(): ProfileBodyBuilder =
            this.apply { this.requestTimestamp = DateFormats().currentUTCTimestamp() }

        fun setUser(user: UserProfileBody?): ProfileBodyBuilder =
            this.apply { this.user = user }

        fun setUserToken(userToken: String?): ProfileBodyBuilder =
            this.apply { this.userToken = userToken }

        fun setSourceIdp(sourceIdp: String?): ProfileBodyBuilder =
            this.apply { this.sourceIdp = sourceIdp }

        fun setToken(token: String?): ProfileBodyBuilder =
            this.apply { this.token = token }

        fun setSource(source: String?): ProfileBodyBuilder =
            this.apply { this.source = source }

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): ProfileBodyBuilder =
            this.apply { this.sharedPreferenceData = sharedPreferenceData }

        fun setMMigrationInfo(mMigrationInfo: MigrationInfo?) {
            this.mMigrationInfo = mMigrationInfo
        }

        fun assignAction(action: String?) {
            this.action = action
        }

        fun assignAppVersion(appVersion: String?) {
            this.appVersion = appVersion
        }

        fun assignAppType(appType: String?) {
            this.appType = appType
        }

        fun assignDeviceToken(deviceToken: String?) {
            this.deviceToken = deviceToken
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun assignRegion(region: String?) {
            this.region = region
        }

        fun assignUser(user: UserProfileBody?) {
            this.user = user
        }

        fun assignUserToken(userToken: String?) {
            this.userToken = userToken
        }

        fun assignSourceIdp(sourceIdp: String?) {
            this.sourceIdp = sourceIdp
        }

        fun assignToken(token: String?) {
            this.token = token
        }

        fun assignSource(source: String?) {
            this.source = source
        }

        fun assignContext(context: Context?) {
            this.context = context
        }

        fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        /**
         * This overwrites any stamp from setRequestTimestamp(), and whichever of the two runs last
         * before build() wins.
         */
        fun setRequestTimestamp(requestTimestamp: String?) {
            this.requestTimestamp = requestTimestamp
        }



        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        /**
         * Each call creates a new ProfileBody, so one builder can produce several bodies that each
         * reflect its state at that call. The constructor copies every other field first, and only
         * then are the two image values written onto the new instance.
         */
        fun build(): ProfileBody = ProfileBody(this).also {
            it.imagePath = imagePath
            it.thumpImage = thumpImage
        }
    }
}
