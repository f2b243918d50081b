/*
 * Produces the JSON request body for a logout call. A caller fills a LogoutBodyBuilder through
 * chained set calls or through assign calls that return Unit. build() then hands the builder to
 * the private constructor, which copies each value once into the body's fields. Gson writes each
 * field under the hyphenated key given by its @SerializedName. The builder's context is passed to
 * the RequestBaseParam superclass and must be set before build().
 */
package com.dorrivio.model

import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils
import android.content.Context

/**
 * The constructor is private, so instances come only from LogoutBodyBuilder.build().
 * getContext()!! throws a NullPointerException when no context was set, before any field is
 * copied.
 */
class LogoutBody private constructor(logoutBodyBuilder: LogoutBodyBuilder) : RequestBaseParam(logoutBodyBuilder.getContext()!!) {

    /**
     * All fields except the private subApp are vals assigned once in the init block, so a built
     * body cannot be changed through them.
     */
    @Expose
    @SerializedName("app-version")
    val appVersion: String?

    @Expose
    @SerializedName("app-type")
    val appType: String?

    @Expose
    @SerializedName("user-token")
    val userToken: String?

    @Expose
    @SerializedName("device-token")
    val deviceToken: String?

    @Expose
    @SerializedName("device-timezone")
    val deviceTimezone: String?

    @Expose
    @SerializedName("language")
    val language: String?

    @Expose
    @SerializedName("request-timestamp")
    val requestTimestamp: String?

    @Expose
    @SerializedName("region")
    val region: String?

    @Expose
    @SerializedName("sub-app")
    private var subApp: String? = null

    /**
     * Runs after the superclass constructor has taken the context. Values are read from the
     * builder only here, so calling builder setters after build() leaves this body as it was.
     */
    init {
        this.appVersion = logoutBodyBuilder.getAppVersion()
        this.appType = logoutBodyBuilder.getAppType()
        this.userToken = logoutBodyBuilder.getUserToken()
        this.deviceToken = logoutBodyBuilder.getDeviceToken()
        this.deviceTimezone = logoutBodyBuilder.getDeviceTimezone()
        this.language = logoutBodyBuilder.getLanguage()
        // Holds whatever the builder stored when a setRequestTimestamp overload was last called,
        // not the time of build(). If neither overload was called it stays null.
        this.requestTimestamp = logoutBodyBuilder.getRequestTimestamp()
        this.region = logoutBodyBuilder.getRegion()

        if((!Utils.isNull(""))){
            this.subApp = ""
        }
    }

    class LogoutBodyBuilder {

        @Expose
        @SerializedName("app-version")
        private var appVersion: String? = null

        @Expose
        @SerializedName("app-type")
        private var appType: String? = null

        @Expose
        @SerializedName("user-token")
        private var userToken: String? = null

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
        @SerializedName("request-timestamp")
        private var requestTimestamp: String? = null

        @Expose
        @SerializedName("region")
        private var region: String? = null

        private var sharedPreferenceData: EncryptedPrefs? = null
        private var context: Context? = null

        fun getSharedPreferenceData(): EncryptedPrefs? {
            return sharedPreferenceData
        }

        fun setAppType(appType: String?): LogoutBodyBuilder {
            this.appType = appType
            return this
        }

        fun setAppVersion(appVersion: String?): LogoutBodyBuilder {
            this.appVersion = appVersion
            return this
        }

        fun setContext(context: Context?): LogoutBodyBuilder {
            this.context = context
            return this
        }

        /**
         * This no-argument overload asks a new DateFormats for the time zone at call time. The
         * String overload further down stores a given value instead and returns Unit, so it cannot
         * be chained.
         */
        fun setDeviceTimezone(): LogoutBodyBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun setDeviceToken(deviceToken: String?): LogoutBodyBuilder {
            this.deviceToken = deviceToken
            return this
        }

        /**
         * Takes a non-null String, so a language that may be null has to go through
         * assignLanguage.
         */
        fun setLanguage(language: String): LogoutBodyBuilder {
            this.language = language
            return this
        }

        fun setRegion(region: String?): LogoutBodyBuilder {
            this.region = region;
            return this
        }

        /**
         * Captures the current UTC time from DateFormats at this call, not at build(). Calling it
         * just before build() keeps the stamp close to when the body is made.
         */
        fun setRequestTimestamp(): LogoutBodyBuilder {
            this.requestTimestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): LogoutBodyBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun setUserToken(userToken: String?): LogoutBodyBuilder {
            this.userToken = userToken
            return this
        }

        fun assignAppType(appType: String?) {
            this.appType = appType
        }

        fun assignAppVersion(appVersion: String?) {
            this.appVersion = appVersion
        }

        fun assignContext(context: Context?) {
            this.context = context
        }

        /**
         * Shares the name of the chained setter but writes the given value as is, null included.
         * Whichever of the two runs last decides the time zone.
         */
        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        fun assignDeviceToken(deviceToken: String?) {
            this.deviceToken = deviceToken
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun assignRegion(region: String?) {
            this.region = region;
        }

        fun setRequestTimestamp(requestTimestamp: String?) {
            this.requestTimestamp = requestTimestamp
        }

        fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun assignUserToken(userToken: String?) {
            this.userToken = userToken
        }

        /**
         * Each call creates a new LogoutBody from the builder's current values, so one builder can
         * produce several bodies. A missing context makes this call throw.
         */
        fun build(): LogoutBody {
            return LogoutBody(this)
        }

        fun getAppType(): String? {
            return appType
        }

        fun getAppVersion(): String? {
            return appVersion
        }

        fun getContext(): Context? {
            return context
        }

        fun getDeviceTimezone(): String? {
            return deviceTimezone
        }

        fun getDeviceToken(): String? {
            return deviceToken
        }

        fun getLanguage(): String? {
            return language
        }

        fun getRegion(): String? {
            return region
        }

        fun getRequestTimestamp(): String? {
            return requestTimestamp
        }

        fun getUserToken(): String? {
            return userToken
        }
    }
}
