/*
 * Assembles a Gson-annotated request object from a mutable builder. Callers fill
 * RegionMetaDataBodyDataBuilder with chainable set* methods or Unit-returning assign* methods,
 * then call build(), which hands the builder to the RegionMetadataBodyData constructor. That
 * constructor passes the builder's Context to RequestBaseParam and copies each builder value once
 * into its own field. Its init block then writes the inherited deviceId. Values never set stay
 * null, and build() throws if no Context was set.
 */
package com.zalvenor.model

import android.content.Context
import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

/**
 * The !! on getContext() throws a NullPointerException when neither setContext nor assignContext
 * was called. The superclass constructor runs before any field below is initialised.
 */
class RegionMetadataBodyData(builder: RegionMetaDataBodyDataBuilder) :
    RequestBaseParam(builder.getContext()!!) {

    /**
     * limit and offset are passed through unchecked. A null value leaves the key out of the JSON
     * under Gson's default of not serialising nulls.
     */
    @field:Expose
    @field:SerializedName("limit")
    val limit: Int? = builder.getLimit()

    @field:Expose
    @field:SerializedName("offset")
    val offset: Int? = builder.getOffset()


    @field:Expose
    @field:SerializedName("region")
    private var region: String? = builder.getRegion()

    /**
     * Holds the same list instance the builder holds, not a copy, so changes to the caller's list
     * before serialisation show up in the body.
     */
    @field:Expose
    @field:SerializedName("identifiers")
    private var identifiers: ArrayList<String>? = builder.getIdentifiers()

    @field:Expose
    @field:SerializedName("sign-in-region")
    private var signInRegion: String? = builder.getSignInRegion()

    @field:Expose
    @field:SerializedName("user-token")
    val userToken: String? = builder.getUserToken()


    @field:Expose
    @field:SerializedName("app-type")
    val appType: String? = builder.getAppType()

    @field:Expose
    @field:SerializedName("app-version")
    val appVersion: String? = builder.getAppVersion()

    /**
     * Not read from the builder; it starts null and only the init block below can change it.
     */
    @field:Expose
    @field:SerializedName("sub-app")
    private var subApp: String? = null

    @field:Expose
    @field:SerializedName("device-token")
    val deviceToken: String? = builder.getDeviceToken()

    @field:Expose
    @field:SerializedName("device-timezone")
    val deviceTimezone: String? = builder.getDeviceTimezone()

    @field:Expose
    @field:SerializedName("language")
    val language: String? = builder.getLanguage()

    @field:Expose
    @field:SerializedName("timestamp")
    val timestamp: String? = builder.getTimestamp()

    /**
     * Values are staged here until build(). Most fields have both a set* and an assign* method.
     * set* returns this for chaining, while assign* returns Unit and accepts null in places where
     * setLanguage and setIdentifiers do not.
     */
    class RegionMetaDataBodyDataBuilder {

        @Expose
        @SerializedName("limit")
        private var limit: Int? = null

        @Expose
        @SerializedName("offset")
        private var offset: Int? = null

        @Expose
        @SerializedName("region")
        private var region: String? = null

        @Expose
        @SerializedName("identifiers")
        private var identifiers: ArrayList<String>? = null

        @Expose
        @SerializedName("sign-in-region")
        private var signInRegion: String? = null

        private var sharedPreferenceData: EncryptedPrefs? = null

        @Expose
        @SerializedName("user-token")
        private var userToken: String? = null

        @Expose
        @SerializedName("app-type")
        private var appType: String? = null

        @Expose
        @SerializedName("app-version")
        private var appVersion: String? = null

        // Not a field of the built object; the init block copies it into the deviceId inherited
        // from RequestBaseParam.
        @Expose
        @SerializedName("device-id")
        private var deviceId: String? = null

        @Expose
        @SerializedName("device-token")
        private var deviceToken: String? = null

        @Expose
        @SerializedName("device-timezone")
        private var deviceTimezone: String? = null

        @Expose
        @SerializedName("language")
        private var language: String? = null

        @Expose
        @SerializedName("timestamp")
        private var timestamp: String? = null
        private var context: Context? = null

        fun getLimit(): Int? {
            return limit
        }

        fun setLimit(limit: Int?): RegionMetaDataBodyDataBuilder {
            this.limit = limit
            return this
        }

        fun getOffset(): Int? {
            return offset
        }

        fun setOffset(offset: Int?): RegionMetaDataBodyDataBuilder {
            this.offset = offset
            return this
        }

        fun getRegion(): String? {
            return region
        }

        fun setRegion(region: String?): RegionMetaDataBodyDataBuilder {
            this.region = region
            return this
        }

        fun getIdentifiers(): ArrayList<String>? {
            return identifiers
        }

        // An empty list is ignored and the previous value is kept, which is null unless one was
        // assigned earlier. For example, setIdentifiers(arrayListOf()) after
        // setIdentifiers(arrayListOf("a")) still leaves ["a"]. assignIdentifiers has no such
        // check.
        fun setIdentifiers(identifiers: ArrayList<String>): RegionMetaDataBodyDataBuilder {
            if (identifiers.size != 0) {
                this.identifiers = identifiers
            }
            return this
        }

        fun getSignInRegion(): String? {
            return signInRegion
        }

        fun setSignInRegion(signInRegion: String?): RegionMetaDataBodyDataBuilder {
            this.signInRegion = signInRegion
            return this
        }

        fun getSharedPreferenceData(): EncryptedPrefs? {
            return sharedPreferenceData
        }

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): RegionMetaDataBodyDataBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun getUserToken(): String? {
            return userToken
        }

        fun setUserToken(userToken: String?): RegionMetaDataBodyDataBuilder {
            this.userToken = userToken
            return this
        }

        fun getAppType(): String? {
            return appType
        }

        fun setAppType(appType: String?): RegionMetaDataBodyDataBuilder {
            this.appType = appType
            return this
        }

        fun getAppVersion(): String? {
            return appVersion
        }

        fun setAppVersion(appVersion: String?): RegionMetaDataBodyDataBuilder {
            this.appVersion = appVersion
            return this
        }

        fun getDeviceId(): String? {
            return deviceId
        }

        fun setDeviceId(deviceId: String?): RegionMetaDataBodyDataBuilder {
            this.deviceId = deviceId
            return this
        }

        fun getDeviceToken(): String? {
            return deviceToken
        }

        fun setDeviceToken(deviceToken: String?): RegionMetaDataBodyDataBuilder {
            this.deviceToken = deviceToken
            return this
        }

        fun getDeviceTimezone(): String? {
            return deviceTimezone
        }

        // Takes no argument and reads the zone string from a new DateFormats at call time. The
        // stored value is the one current at this call, not at build().
        fun setDeviceTimezone(): RegionMetaDataBodyDataBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun getLanguage(): String? {
            return language
        }

        fun setLanguage(language: String): RegionMetaDataBodyDataBuilder {
            this.language = language
            return this
        }

        fun getTimestamp(): String? {
            return timestamp
        }

        // Records DateFormats().currentUTCTimestamp() at this call, so the body carries the time
        // the builder was filled rather than the time of build().
        fun setTimestamp(): RegionMetaDataBodyDataBuilder {
            this.timestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun getContext(): Context? {
            return context
        }

        fun setContext(context: Context?): RegionMetaDataBodyDataBuilder {
            this.context = context
            return this
        }

        // These assign* methods mirror the setters but do not return the builder, so they cannot
        // be chained.
        fun assignLimit(limit: Int?) {
            this.limit = limit
        }

        fun assignOffset(offset: Int?) {
            this.offset = offset
        }

        fun assignRegion(region: String?) {
            this.region = region
        }

        fun assignIdentifiers(identifiers: ArrayList<String>?) {
            this.identifiers = identifiers
        }

        fun assignSignInRegion(signInRegion: String?) {
            this.signInRegion = signInRegion
        }

        fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun assignUserToken(userToken: String?) {
            this.userToken = userToken
        }

        fun assignAppType(appType: String?) {
            this.appType = appType
        }

        fun assignAppVersion(appVersion: String?) {
            this.appVersion = appVersion
        }

        fun assignDeviceId(deviceId: String?) {
            this.deviceId = deviceId
        }

        fun assignDeviceToken(deviceToken: String?) {
            this.deviceToken = deviceToken
        }

        // Overloads the no-argument setDeviceTimezone() to store a caller-given value, null
        // included, instead of the DateFormats one. It returns Unit, so it ends a chain;
        // setTimestamp(String?) below follows the same pattern.
        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun setTimestamp(timestamp: String?) {
            this.timestamp = timestamp
        }

        fun assignContext(context: Context?) {
            this.context = context
        }

        // Each call creates a new object from the builder's current values. Later builder changes
        // do not reach objects already built, apart from the shared identifiers list.
        fun build(): RegionMetadataBodyData {
            return RegionMetadataBodyData(this)
        }
    }

    /**
     * Runs after the superclass constructor and every property initialiser above. It overwrites
     * whatever deviceId RequestBaseParam's constructor left with the builder's value, null
     * included.
     */
    init {
        this.deviceId = builder.getDeviceId()
        // subApp stays null unless Utils.isNull returns false for its argument, in which case it
        // takes that same literal.
        if (!Utils.isNull("")) {
            subApp = ""
        }

    }
}
