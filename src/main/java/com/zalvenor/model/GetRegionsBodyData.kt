/*
 * Assembles the JSON body for a regions lookup: a caller fills GetRegionsBodyDataBuilder through
 * its setters, then build() passes the builder to GetRegionsBodyData, whose init copies each value
 * into fields that Gson serializes under hyphenated keys. A Context must be set before build(),
 * because the constructor passes getContext()!! to RequestBaseParam. Each value has a chainable
 * setter that returns the builder and a second form that returns nothing. The chainable timezone
 * and timestamp setters read DateFormats when they are called, not when build() runs.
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
 * getContext()!! throws NullPointerException when setContext was never called or was given null,
 * and it does so in the superclass call, before any field below is assigned.
 */
class GetRegionsBodyData(getRegionsBodyDataBuilder: GetRegionsBodyDataBuilder) :
    RequestBaseParam(getRegionsBodyDataBuilder.getContext()!!) {

    @SerializedName("app-version")
    @Expose
    val appVersion: String?


    @SerializedName("device-timezone")
    @Expose
    val deviceTimezone: String?

    @SerializedName("app-type")
    @Expose
    val appType: String?

    @SerializedName("region")
    @Expose
    private var region: String?

    @SerializedName("identifier-type")
    @Expose
    val identifierType: String?

    @SerializedName("identifier")
    @Expose
    val identifier: String?

    @SerializedName("sub-app")
    @Expose
    private var subApp: String? = null

    @SerializedName("language")
    @Expose
    val language: String?

    @SerializedName("request-timestamp")
    @Expose
    val requestTimestamp: String?

    init {
        // Values are copied once, so later changes to the builder do not reach a body that was
        // already built.
        appVersion = getRegionsBodyDataBuilder.appVersion
        deviceTimezone = getRegionsBodyDataBuilder.deviceTimezone
        appType = getRegionsBodyDataBuilder.appType
        region = getRegionsBodyDataBuilder.region
        identifierType = getRegionsBodyDataBuilder.identifierType
        identifier = getRegionsBodyDataBuilder.identifier
        language = getRegionsBodyDataBuilder.language
        requestTimestamp = getRegionsBodyDataBuilder.requestTimestamp
        // deviceId is not declared in this class and comes from RequestBaseParam; because this
        // runs after that constructor, the builder's value, null if never set, is assigned last.
        deviceId = getRegionsBodyDataBuilder.deviceId
        if (!Utils.isNull("")) {
            this.subApp = ""
        }
    }

    /**
     * Each build() makes a new GetRegionsBodyData from the current values, so one builder can
     * produce several bodies; the properties have private setters and change only through the
     * methods below.
     */
    class GetRegionsBodyDataBuilder {
        private var context: Context? = null
        private var sharedPreferenceData: EncryptedPrefs? = null

        @SerializedName("app-version")
        @Expose
        var appVersion: String? = null
            private set

        @SerializedName("device-timezone")
        @Expose
        var deviceTimezone: String? = null
            private set

        @SerializedName("device-id")
        @Expose
        var deviceId: String? = null
            private set

        @SerializedName("app-type")
        @Expose
        var appType: String? = null
            private set

        @SerializedName("region")
        @Expose
        var region: String? = null
            private set

        @SerializedName("identifier-type")
        @Expose
        var identifierType: String? = null
            private set

        @SerializedName("identifier")
        @Expose
        var identifier: String? = null
            private set

        @SerializedName("language")
        @Expose
        var language: String? = null
            private set

        @SerializedName("request-timestamp")
        @Expose
        var requestTimestamp: String? = null
            private set

        fun getSharedPreferenceData(): EncryptedPrefs? = sharedPreferenceData
        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): GetRegionsBodyDataBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun setSharedPreferenceDataValue(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun getContext(): Context? = context
        fun setContext(context: Context?): GetRegionsBodyDataBuilder {
            this.context = context
            return this
        }

        fun setContextValue(context: Context?) {
            this.context = context
        }

        fun setAppVersion(appVersion: String?): GetRegionsBodyDataBuilder {
            this.appVersion = appVersion
            return this
        }

        fun setAppVersionValue(appVersion: String?) {
            this.appVersion = appVersion
        }

        /**
         * Reads the zone from DateFormats at call time; the overload below takes an explicit value
         * but returns Unit, so it cannot be used in a chain.
         */
        fun setDeviceTimezone(): GetRegionsBodyDataBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun setDeviceTimezone(deviceTimezone: String?) {
            this.deviceTimezone = deviceTimezone
        }

        fun setAppType(appType: String?): GetRegionsBodyDataBuilder {
            this.appType = appType
            return this
        }

        fun setAppTypeValue(appType: String?) {
            this.appType = appType
        }

        fun setRegion(region: String?): GetRegionsBodyDataBuilder {
            this.region = region
            return this
        }

        fun setRegionValue(region: String?) {
            this.region = region
        }

        fun setIdentifierType(identifierType: String?): GetRegionsBodyDataBuilder {
            this.identifierType = identifierType
            return this
        }

        fun setIdentifierTypeValue(identifierType: String?) {
            this.identifierType = identifierType
        }

        fun setIdentifier(identifier: String?): GetRegionsBodyDataBuilder {
            this.identifier = identifier
            return this
        }

        fun setIdentifierValue(identifier: String?) {
            this.identifier = identifier
        }

        /**
         * Unlike the other chainable setters, this one takes a non-null String; setLanguageValue
         * is the form that accepts null.
         */
        fun setLanguage(language: String): GetRegionsBodyDataBuilder {
            this.language = language
            return this
        }

        fun setLanguageValue(language: String?) {
            this.language = language
        }

        /**
         * Stamps the current UTC time from DateFormats at call time, so a reused builder keeps the
         * old timestamp unless this is called again before build().
         */
        fun setRequestTimestamp(): GetRegionsBodyDataBuilder {
            this.requestTimestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun setRequestTimestamp(requestTimestamp: String?) {
            this.requestTimestamp = requestTimestamp
        }

        fun setDeviceId(deviceId: String?): GetRegionsBodyDataBuilder {
            this.deviceId = deviceId
            return this
        }

        fun setDeviceIdValue(deviceId: String?) {
            this.deviceId = deviceId
        }

        fun build(): GetRegionsBodyData {
            return GetRegionsBodyData(this)
        }
    }
}
