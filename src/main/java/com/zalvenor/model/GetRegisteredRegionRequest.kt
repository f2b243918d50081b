/*
 * Assembles a JSON request body through RegisteredRegionDataBuilder: the caller sets language, app
 * version and type, identifier, timezone, timestamp and an AuthenticationData object, then build()
 * hands the builder to GetRegisteredRegionRequest, whose init copies each value into fields that
 * Gson serializes under the keys shown. A Context must be set before build(), because
 * getContext()!! is passed to RequestBaseParam. Each value has a chainable setter and a second
 * form that returns nothing, and self() returns the builder itself.
 */
package com.zalvenor.model

import android.content.Context

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

import app.prefs.EncryptedPrefs

/**
 * Throws NullPointerException in this superclass call when no Context was set, before any field
 * below is assigned.
 */
class GetRegisteredRegionRequest(regionRegistrationsBodyDataBuilder: RegisteredRegionDataBuilder) :
    RequestBaseParam(regionRegistrationsBodyDataBuilder.getContext()!!) {

    @SerializedName("language")
    @Expose
    val language: String?


    @SerializedName("app-version")
    @Expose
    val appVersion: String?

    @SerializedName("app-type")
    @Expose
    val appType: String?
    @SerializedName("identifier")
    @Expose
    val identifier: String?

    @SerializedName("device-timezone")
    @Expose
    val deviceTimezone: String?

    @SerializedName("timestamp")
    @Expose
    val timestamp: String?

    @SerializedName("authentication")
    @Expose
    val authentication: AuthenticationData?

    @SerializedName("sub-app")
    @Expose
    private var subApp: String? = null

    /**
     * Copies each builder value once; unlike the regions body, no deviceId is assigned here.
     */
    init {
        language = regionRegistrationsBodyDataBuilder.language
        appVersion = regionRegistrationsBodyDataBuilder.appVersion
        appType = regionRegistrationsBodyDataBuilder.appType
        identifier = regionRegistrationsBodyDataBuilder.identifier
        deviceTimezone = regionRegistrationsBodyDataBuilder.deviceTimezone
        timestamp = regionRegistrationsBodyDataBuilder.timestamp
        // Keeps the same AuthenticationData instance the builder holds, so setting alg or tag on
        // it after build() still changes this body's JSON.
        authentication = regionRegistrationsBodyDataBuilder.authentication
        if (!Utils.isNull("")) {
            this.subApp = ""
        }
    }

    /**
     * The properties have private setters and change only through the methods below; each build()
     * creates a new request from the values held at that moment.
     */
    class RegisteredRegionDataBuilder {
        private var context: Context? = null
        private var sharedPreferenceData: EncryptedPrefs? = null

        @SerializedName("language")
        @Expose
        var language: String? = null
            private set

        @SerializedName("app-version")
        @Expose
        var appVersion: String? = null
            private set

        @SerializedName("app-type")
        @Expose
        var appType: String? = null
            private set

        @SerializedName("identifier")
        @Expose
        var identifier: String? = null
            private set

        @SerializedName("device-timezone")
        @Expose
        var deviceTimezone: String? = null
            private set

        @SerializedName("timestamp")
        @Expose
        var timestamp: String? = null
            private set

        @SerializedName("authentication")
        @Expose
        var authentication: AuthenticationData? = null
            private set

        fun getSharedPreferenceData(): EncryptedPrefs? = sharedPreferenceData

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): RegisteredRegionDataBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun setSharedPreferenceDataValue(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun getContext(): Context? = context

        fun setContext(context: Context?): RegisteredRegionDataBuilder {
            this.context = context
            return this
        }

        fun setContextValue(context: Context?) {
            this.context = context
        }

        fun setLanguage(language: String?): RegisteredRegionDataBuilder {
            this.language = language
            return this
        }

        fun setLanguageValue(language: String?) {
            this.language = language
        }

        fun setAppVersion(appVersion: String?): RegisteredRegionDataBuilder {
            this.appVersion = appVersion
            return this
        }

        fun setAppVersionValue(appVersion: String?) {
            this.appVersion = appVersion
        }

        fun setAppType(appType: String?): RegisteredRegionDataBuilder {
            this.appType = appType
            return this
        }

        fun setAppTypeValue(appType: String?) {
            this.appType = appType
        }

        fun setIdentifier(identifier: String?): RegisteredRegionDataBuilder {
            this.identifier = identifier
            return this
        }

        fun setIdentifierValue(identifier: String?) {
            this.identifier = identifier
        }

        /**
         * Reads the zone from DateFormats when called; the overload that takes a value returns
         * Unit and cannot be chained.
         */
        fun setDeviceTimezone(): RegisteredRegionDataBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        /**
         * Stamps the current UTC time at call time, under the JSON key timestamp rather than the
         * request-timestamp key that the regions body uses.
         */
        fun setTimestamp(): RegisteredRegionDataBuilder {
            this.timestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun setTimestamp(timestamp: String?) {
            this.timestamp = timestamp
        }

        fun setAuthentication(authentication: AuthenticationData?): RegisteredRegionDataBuilder {
            this.authentication = authentication
            return this
        }

        fun setAuthenticationValue(authentication: AuthenticationData?) {
            this.authentication = authentication
        }

        /**
         * The return type is nullable, but this never yields null: it returns a new request, or
         * throws when no Context is set.
         */
        fun build(): GetRegisteredRegionRequest? {
            return GetRegisteredRegionRequest(this)
        }

        /**
         * Returns this builder typed as nullable, so a chain that continues after it needs ?. or
         * !!.
         */
        fun self(): RegisteredRegionDataBuilder? {
            return this
        }
    }
}
