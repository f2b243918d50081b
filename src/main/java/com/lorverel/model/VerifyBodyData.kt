package com.lorverel.model

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

import app.prefs.EncryptedPrefs

/**
 * The base class receives the builder's context with a non-null assertion, so build() throws a
 * NullPointerException if neither setContext nor assignContext supplied a non-null context.
 */
class VerifyBodyData private constructor(verifyBodyDataBuilder: VerifyBodyDataBuilder) :
    RequestBaseParam(verifyBodyDataBuilder.context!!) {
    /**
     * Each property is written under the hyphenated key in its SerializedName annotation. Changing
     * a key changes the request body.
     */
    @SerializedName("app-version")
    @Expose
    val appVersion: String?

    @SerializedName("app-type")
    @Expose
    val appType: String?

    @SerializedName("auth-token")
    @Expose
    val authToken: String?

    @SerializedName("action")
    @Expose
    val action: String?

    @SerializedName("verification-code")
    @Expose
    val verificationCode: String?

    @SerializedName("user-token")
    @Expose
    val userToken: String?

    @SerializedName("device-token")
    @Expose
    val deviceToken: String?

    @SerializedName("device-timezone")
    @Expose
    val deviceTimezone: String?

    @SerializedName("language")
    @Expose
    val language: String?

    @SerializedName("region")
    @Expose
    val region: String?

    @SerializedName("request-timestamp")
    @Expose
    val requestTimestamp: String?

    @SerializedName("sub-app")
    @Expose
    private var subApp: String? = null

    /**
     * Copies the values collected by the builder.
     */
    init {
        // The values are copied once at construction. Later changes to the builder do not reach an
        // instance that is already built.
        appVersion = verifyBodyDataBuilder.appVersionVerify
        appType = verifyBodyDataBuilder.appTypeVerify
        authToken = verifyBodyDataBuilder.authTokenVerify
        action = verifyBodyDataBuilder.actionVerify
        verificationCode = verifyBodyDataBuilder.verificationCodeVerify
        userToken = verifyBodyDataBuilder.userTokenVerify
        deviceToken = verifyBodyDataBuilder.deviceTokenVerify
        deviceTimezone = verifyBodyDataBuilder.deviceTimezoneVerify
        // Language and region are copied from the builder here. They can be set through the
        // setters or the assign methods.
        language = verifyBodyDataBuilder.language
        region = verifyBodyDataBuilder.region
        requestTimestamp = verifyBodyDataBuilder.requestTimestampVerify
        if (!Utils.isNull("")) {
            subApp = ""
        }
    }

    /**
     * Builder collecting the parameters of [VerifyBodyData]
     */
    class VerifyBodyDataBuilder {
        /**
         * The context is kept only to pass to the base class. The stored preferences are never
         * read by build().
         */
        var context: Context? = null
            private set
        var sharedPreferenceData: EncryptedPrefs? = null
            private set

        /**
         * These annotations only matter if the builder itself is serialized. The request body
         * comes from the fields of VerifyBodyData.
         */
        @SerializedName("app-version")
        @Expose
        var appVersionVerify: String? = null

        @SerializedName("app-type")
        @Expose
        var appTypeVerify: String? = null

        @SerializedName("auth-token")
        @Expose
        var authTokenVerify: String? = null

        @SerializedName("action")
        @Expose
        var actionVerify: String? = null

        @SerializedName("verification-code")
        @Expose
        var verificationCodeVerify: String? = null

        @SerializedName("user-token")
        @Expose
        var userTokenVerify: String? = null

        @SerializedName("device-token")
        @Expose
        var deviceTokenVerify: String? = null

        @SerializedName("device-timezone")
        @Expose
        var deviceTimezoneVerify: String? = null

        @SerializedName("request-timestamp")
        @Expose
        var requestTimestampVerify: String? = null

        /**
         * Language and region have private setters, so outside code changes them only through
         * setLanguage/setRegion or assignLanguage/assignRegion.
         */
        @SerializedName("language")
        @Expose
        var language: String? = null
            private set

        @SerializedName("region")
        @Expose
        var region: String? = null
            private set

        /**
         * Builder interface for pass the required parameter
         *
         * @param context         represent [Context] Object
         * @return object of [VerifyBodyDataBuilder]
         */
        fun setContext(context: Context?): VerifyBodyDataBuilder {
            this.context = context
            return this
        }

        /**
         * Builder interface for pass the required parameter
         *
         * @param sharedPreference to retrieve all saved prefs
         * @return object of [VerifyBodyDataBuilder]
         */
        fun setSharedPreferenceData(sharedPreference: EncryptedPrefs?): VerifyBodyDataBuilder {
            sharedPreferenceData = sharedPreference
            return this
        }

        /**
         * @param appVersion
         * (Optional)
         * App version will be passed.
         */
        fun setAppVersion(appVersion: String?): VerifyBodyDataBuilder {
            appVersionVerify = appVersion
            return this
        }

        /**
         * @param appType
         * (Optional)
         * App Type will be passed.
         */
        fun setAppType(appType: String?): VerifyBodyDataBuilder {
            appTypeVerify = appType
            return this
        }

        /**
         * @param authToken
         * (Optional)
         * auth-token will be passed.
         */
        fun setAuthToken(authToken: String?): VerifyBodyDataBuilder {
            authTokenVerify = authToken
            return this
        }

        /**
         * @param action
         * (Optional)
         * Specifies the action that has been performed.
         */
        fun setAction(action: String?): VerifyBodyDataBuilder {
            actionVerify = action
            return this
        }

        /**
         * @param verificationCode
         * (Optional)
         * The action verification code
         */
        fun setVerificationCode(verificationCode: String?): VerifyBodyDataBuilder {
            verificationCodeVerify = verificationCode
            return this
        }

        /**
         * @param userToken
         * (Optional)
         * This is the token that allows a user to identify himself after he successfully logged in for the first time
         */
        fun setUserToken(userToken: String?): VerifyBodyDataBuilder {
            userTokenVerify = userToken
            return this
        }

        /**
         * @param deviceToken
         * (Optional)
         * Unique token for device identification
         */
        fun setDeviceToken(deviceToken: String?): VerifyBodyDataBuilder {
            deviceTokenVerify = deviceToken
            return this
        }

        /**
         * The timezone is taken when this method is called, not when build() runs. If it is never
         * called, the field stays null.
         */
        fun setDeviceTimezone(): VerifyBodyDataBuilder {
            deviceTimezoneVerify = DateFormats().getTimeZone()
            return this
        }

        /**
         * Stores the current UTC time as the moment the request is initiated.
         */
        fun setRequestTimestamp(): VerifyBodyDataBuilder {
            // The timestamp records the moment this method is called. Calling it long before
            // build() sends an older time.
            requestTimestampVerify = DateFormats().currentUTCTimestamp()
            return this
        }

        /**
         * This accepts only non-null values. Use assignLanguage to clear the value or to set it
         * from a nullable source.
         */
        fun setLanguage(language: String): VerifyBodyDataBuilder {
            this.language = language
            return this
        }

        /**
         * This accepts only non-null values. Use assignRegion to clear the value or to set it from
         * a nullable source.
         */
        fun setRegion(region: String): VerifyBodyDataBuilder {
            this.region = region
            return this
        }

        /**
         * This sets the same field as setContext but returns nothing, so it cannot be chained.
         */
        fun assignContext(contextLocal: Context?) {
            context = contextLocal
        }

        fun assignSharedPreferenceData(sharedPreference: EncryptedPrefs?) {
            sharedPreferenceData = sharedPreference
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun assignRegion(region: String?) {
            this.region = region
        }

        /**
         * Builder interface for pass the required parameter
         *
         * @return [VerifyBodyData]
         */
        fun build(): VerifyBodyData {
            // This does no validation. Any optional field that was never set is passed to
            // VerifyBodyData as null.
            return VerifyBodyData(this)
        }
    }

}
