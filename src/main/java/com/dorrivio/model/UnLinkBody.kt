/*
 * Produces the JSON request body for an unlink call through UnLinkBodyBuilder. Callers fill the
 * builder with chained set calls or Unit-returning assign calls, and build() passes it to the
 * private constructor, which copies every value across once. Besides the app, device, language,
 * time zone, timestamp and region values, the body carries an auth token, an action, a value and a
 * PlayIntegrityModel that Gson writes under the app-attestation key. The builder's context goes to
 * the RequestBaseParam superclass and must be non-null when build() runs. Time zone and timestamp
 * are either computed by DateFormats when their no-argument setters run or supplied by the caller.
 */
package com.dorrivio.model

import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.login.model.PlayIntegrityModel
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils
import android.content.Context

/**
 * Only UnLinkBodyBuilder.build() can call this private constructor. The !! on getContext() throws
 * a NullPointerException if the builder holds no context.
 */
class UnLinkBody private constructor(unLinkBodyBuilder: UnLinkBodyBuilder) : RequestBaseParam(unLinkBodyBuilder.getContext()!!) {

    /**
     * These values are vals set once in the init block. Region and subApp below are private vars
     * with no getter instead, so Kotlin code outside the class cannot read them.
     */
    @Expose
    @SerializedName("app-version")
    val appVersion: String?

    @Expose
    @SerializedName("app-type")
    val appType: String?

    @Expose
    @SerializedName("auth-token")
    val authToken: String?

    @Expose
    @SerializedName("action")
    val action: String?

    @Expose
    @SerializedName("user-token")
    val userToken: String?

    @Expose
    @SerializedName("device-token")
    val deviceToken: String?

    @Expose
    @SerializedName("value")
    val value: String?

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
    @SerializedName("app-attestation")
    val playIntegrityModel: PlayIntegrityModel?

    @Expose
    @SerializedName("region")
    private var region: String? = null

    @Expose
    @SerializedName("sub-app")
    private var subApp: String? = null


    /**
     * Runs after RequestBaseParam has received the context. Each getter is read only here, so
     * later changes to the builder's fields do not reach this body.
     */
    init {
        this.appVersion = unLinkBodyBuilder.getAppVersion()
        this.appType = unLinkBodyBuilder.getAppType()
        this.authToken = unLinkBodyBuilder.getAuthToken()
        this.action = unLinkBodyBuilder.getAction()
        this.userToken = unLinkBodyBuilder.getUserToken()
        this.deviceToken = unLinkBodyBuilder.getDeviceToken()
        this.value = unLinkBodyBuilder.getValue()
        this.deviceTimezone = unLinkBodyBuilder.getDeviceTimezone()
        this.language = unLinkBodyBuilder.getLanguage()
        this.requestTimestamp = unLinkBodyBuilder.getRequestTimestamp()
        // Copies the reference, so the body and the builder point to the same PlayIntegrityModel.
        // Any change to that object after build() shows up in what this body serializes.
        this.playIntegrityModel = unLinkBodyBuilder.getPlayIntegrityModel()
        this.region = unLinkBodyBuilder.getRegion()
        if (!Utils.isNull("")) {
            subApp = ""
        }
    }

    /**
     * Each field has a chained setter returning this and an assign or overloaded variant returning
     * Unit. Both write the same field, so the later call wins: for example, setRegion with a value
     * followed by assignRegion(null) leaves region null.
     */
    class UnLinkBodyBuilder {
        @Expose
        @SerializedName("app-version")
        private var appVersion: String? = null

        @Expose
        @SerializedName("app-type")
        private var appType: String? = null

        @Expose
        @SerializedName("auth-token")
        private var authToken: String? = null

        @Expose
        @SerializedName("action")
        private var action: String? = null

        @Expose
        @SerializedName("user-token")
        private var userToken: String? = null

        @Expose
        @SerializedName("device-token")
        private var deviceToken: String? = null

        @Expose
        @SerializedName("value")
        private var value: String? = null

        @Expose
        @SerializedName("device-timezone")
        private var deviceTimezone: String? = null

        @Expose
        @SerializedName("language")
        private var language: String? = null

        @Expose
        @SerializedName("request-timestamp")
        private var requestTimestamp: String? = null

        /**
         * Stays null unless set. setPlayIntegrityModel accepts only a non-null model, while
         * assignPlayIntegrityModel can also clear it back to null.
         */
        @Expose
        @SerializedName("app-attestation")
        private var playIntegrityModel: PlayIntegrityModel? = null

        @Expose
        @SerializedName("region")
        private var region: String? = null

        /**
         * Not copied into the body: it is only returned by getSharedPreferenceData and has no Gson
         * annotations.
         */
        private var sharedPreferenceData: EncryptedPrefs? = null
        /**
         * Must be non-null by the time build() runs, since the constructor asserts it with !!.
         * Neither setter checks this.
         */
        private var context: Context? = null

        fun getSharedPreferenceData(): EncryptedPrefs? {
            return sharedPreferenceData
        }

        fun setAction(action: String?): UnLinkBodyBuilder {
            this.action = action
            return this
        }

        fun setAppType(appType: String?): UnLinkBodyBuilder {
            this.appType = appType
            return this
        }

        fun setAppVersion(appVersion: String?): UnLinkBodyBuilder {
            this.appVersion = appVersion
            return this
        }

        fun setAuthToken(authToken: String?): UnLinkBodyBuilder {
            this.authToken = authToken
            return this
        }

        fun setContext(context: Context?): UnLinkBodyBuilder {
            this.context = context
            return this
        }

        /**
         * Reads the time zone from a new DateFormats at call time. The overload taking a String
         * stores the argument instead and cannot be chained.
         */
        fun setDeviceTimezone(): UnLinkBodyBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun setDeviceToken(deviceToken: String?): UnLinkBodyBuilder {
            this.deviceToken = deviceToken
            return this
        }

        /**
         * The non-null parameter means a nullable language must be stored with assignLanguage.
         */
        fun setLanguage(language: String): UnLinkBodyBuilder {
            this.language = language
            return this
        }

        fun setPlayIntegrityModel(playIntegrityModel: PlayIntegrityModel): UnLinkBodyBuilder {
            this.playIntegrityModel = playIntegrityModel
            return this
        }

        fun setRegion(region: String?): UnLinkBodyBuilder {
            this.region = region;
            return this
        }

        /**
         * Fixes the request timestamp to the current UTC time from DateFormats at this call, not
         * at build(), so a builder kept around sends an older stamp.
         */
        fun setRequestTimestamp(): UnLinkBodyBuilder {
            this.requestTimestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): UnLinkBodyBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun setUserToken(userToken: String?): UnLinkBodyBuilder {
            this.userToken = userToken
            return this
        }

        fun setValue(value: String?): UnLinkBodyBuilder {
            this.value = value
            return this
        }

        fun assignAction(action: String?) {
            this.action = action
        }

        fun assignAppType(appType: String?) {
            this.appType = appType
        }

        fun assignAppVersion(appVersion: String?) {
            this.appVersion = appVersion
        }

        fun assignAuthToken(authToken: String?) {
            this.authToken = authToken
        }

        fun assignContext(context: Context?) {
            this.context = context
        }

        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        fun assignDeviceToken(deviceToken: String?) {
            this.deviceToken = deviceToken
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun assignPlayIntegrityModel(playIntegrityModel: PlayIntegrityModel?) {
            this.playIntegrityModel = playIntegrityModel
        }

        fun assignRegion(region: String?) {
            this.region = region;
        }

        /**
         * Stores the given timestamp unchanged, null included, replacing any value the no-argument
         * overload computed earlier.
         */
        fun setRequestTimestamp(requestTimestamp: String?) {
            this.requestTimestamp = requestTimestamp
        }

        fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun assignUserToken(userToken: String?) {
            this.userToken = userToken
        }

        fun assignValue(value: String?) {
            this.value = value
        }

        /**
         * Builds a fresh UnLinkBody from the current state on each call. It throws through the
         * constructor when no context is set.
         */
        fun build(): UnLinkBody {
            return UnLinkBody(this)
        }

        fun getAction(): String? {
            return action
        }

        fun getAppType(): String? {
            return appType
        }

        fun getAppVersion(): String? {
            return appVersion
        }

        fun getAuthToken(): String? {
            return authToken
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

        fun getPlayIntegrityModel(): PlayIntegrityModel? {
            return playIntegrityModel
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

        fun getValue(): String? {
            return value
        }
    }
}
