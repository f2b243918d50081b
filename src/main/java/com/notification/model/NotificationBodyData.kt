/*
 * Builds the request body for notification calls. A builder collects tokens, paging, timing and
 * locale values, and build() passes it to the private constructor, which copies each value into a
 * read-only field next to the device fields inherited from RequestBaseParam. The builder's context
 * must be set before build(), because the constructor hands getContext()!! to the base class and a
 * null context throws. The timezone and request-timestamp setters take no argument and read their
 * values from DateFormats at the moment they are called.
 */
package com.notification.model

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils
import app.prefs.EncryptedPrefs

/**
 * The constructor is private, so instances come only from NotificationBodyDataBuilder.build().
 */
class NotificationBodyData private constructor(notificationBodyDataBuilder: NotificationBodyDataBuilder) : RequestBaseParam(notificationBodyDataBuilder.getContext()!!) {
    @SerializedName("user-token")
    @Expose
    private val userToken: String?

    @SerializedName("device-token")
    @Expose
    private val deviceToken: String?

    @SerializedName("app-version")
    @Expose
    private val appVersion: String?

    @SerializedName("app-type")
    @Expose
    private val appType: String?

    @SerializedName("action")
    @Expose
    private val action: String?

    @SerializedName("timestamp")
    @Expose
    private val timestamp: String?

    @SerializedName("limit")
    @Expose
    private val limit: Int?

    @SerializedName("offset")
    @Expose
    private val offset: Int?

    @SerializedName("sub-app")
    @Expose
    private var subApp: String?

    @SerializedName("device-timezone")
    @Expose
    private val deviceTimezone: String?

    @SerializedName("language")
    @Expose
    private val language: String?

    @SerializedName("request-timestamp")
    @Expose
    private val requestTimestamp: String?

    @SerializedName("region")

    @Expose
    private val region: String?

    @SerializedName("message-category")
    @Expose
    private val messageCategory: String?

    init {
        // Values never set on the builder stay null here; Gson omits null fields by default, so an
        // unset limit or offset is left out of the JSON.
        userToken = notificationBodyDataBuilder.userTokenNotification
        deviceToken = notificationBodyDataBuilder.deviceTokenNotification
        appVersion = notificationBodyDataBuilder.appVersionNotification
        appType = notificationBodyDataBuilder.appTypeNotification
        action = notificationBodyDataBuilder.actionNotification
        timestamp = notificationBodyDataBuilder.timestampNotification
        limit = notificationBodyDataBuilder.limitNotification
        offset = notificationBodyDataBuilder.offsetNotification
        subApp = notificationBodyDataBuilder.subAppNotification
        deviceTimezone = notificationBodyDataBuilder.deviceTimezoneNotification
        language = notificationBodyDataBuilder.language
        requestTimestamp = notificationBodyDataBuilder.requestTimestampNotification
        region = notificationBodyDataBuilder.region
        messageCategory = notificationBodyDataBuilder.messageCategory
        if (!Utils.isNull("")) {
            subApp = ""
        }


    }

    /**
     * A mutable holder whose set methods return this so calls can chain. Each build() copies the
     * current values into a new body, so later changes to the builder do not reach bodies already
     * built.
     */
    class NotificationBodyDataBuilder {
        @SerializedName("user-token")
        @Expose
        var userTokenNotification: String? = null

        @SerializedName("device-token")
        @Expose
        var deviceTokenNotification: String? = null

        @SerializedName("app-version")
        @Expose
        var appVersionNotification: String? = null

        @SerializedName("app-type")
        @Expose
        var appTypeNotification: String? = null

        @SerializedName("action")
        @Expose
        var actionNotification: String? = null

        @SerializedName("timestamp")
        @Expose
        var timestampNotification: String? = null

        @SerializedName("limit")
        @Expose
        var limitNotification: Int? = null

        @SerializedName("offset")
        @Expose
        var offsetNotification: Int? = null

        @SerializedName("sub-app")
        @Expose
        var subAppNotification: String? = null

        @SerializedName("device-timezone")
        @Expose
        var deviceTimezoneNotification: String? = null

        /**
         * Language, region and message category have private setters: outside code changes them
         * through setX, which takes a non-null String and chains, or through assignX, which
         * accepts null and returns nothing.
         */
        @SerializedName("language")
        @Expose
        var language: String? = null
            get() = field

        private set

        @SerializedName("request-timestamp")
        @Expose
        var requestTimestampNotification: String? = null


        @SerializedName("region")
        @Expose
        var region: String? = null
            get() = field
            private set

        @SerializedName("message-category")
        @Expose
        var messageCategory: String? = null
        get() = field
        private set

        /**
         * Kept only on the builder; build() does not copy it into the body.
         */
        private var sharedPreferenceData: EncryptedPrefs? = null

        private var context: Context? = null

        /**
         * Read by NotificationBodyData's constructor; if it returns null there, build() throws.
         */
        fun getContext(): Context? {
            return context
        }

        /**
         * Same effect as assignContext, but returns the builder so it can sit in a chain.
         */
        fun setContext(context: Context?): NotificationBodyDataBuilder {
            this.context = context
            return this
        }

        fun setLanguage(language: String): NotificationBodyDataBuilder {
            this.language = language
            return this
        }

        fun setMessageCategory(category: String): NotificationBodyDataBuilder {
            this.messageCategory = category
            return this
        }

        fun setRegion(region: String): NotificationBodyDataBuilder {
            this.region = region
            return this
        }

        fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): NotificationBodyDataBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun assignContext(context: Context?) {
            this.context = context
        }

        fun getSharedPreferenceData(): EncryptedPrefs? {
            return sharedPreferenceData
        }

        fun assignLanguage(language: String?) {
            this.language = language
        }

        fun assignMessageCategory(messageCategory: String?) {
            this.messageCategory = messageCategory
        }

        fun assignRegion(region: String?) {
            this.region = region
        }

        fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
            this.sharedPreferenceData = sharedPreferenceData
        }

        /**
         * Each call makes a new body from the builder's values at that moment.
         */
        fun build(): NotificationBodyData {
            return NotificationBodyData(this)
        }

        
        fun setAction(action: String?): NotificationBodyDataBuilder {
            actionNotification = action
            return this
        }

        fun setAppType(appType: String?): NotificationBodyDataBuilder {
            appTypeNotification = appType
            return this
        }

        fun setAppVersion(appVersion: String?): NotificationBodyDataBuilder {
            appVersionNotification = appVersion
            return this
        }

        /**
         * The zone is read when this is called, not when build() runs, so a reused builder keeps
         * the old zone until this is called again.
         */
        fun setDeviceTimezone(): NotificationBodyDataBuilder {
            deviceTimezoneNotification = DateFormats().getTimeZone()
            return this
        }

        fun setDeviceToken(deviceToken: String?): NotificationBodyDataBuilder {
            deviceTokenNotification = deviceToken
            return this
        }

        fun setLimit(limit: Int?): NotificationBodyDataBuilder {
            limitNotification = limit
            return this
        }

        fun setOffset(offset: Int?): NotificationBodyDataBuilder {
            offsetNotification = offset
            return this
        }

        /**
         * Stores the current UTC time from DateFormats at the moment of the call; build() copies
         * that stored value, so a reused builder sends the old stamp unless this is called again.
         */
        fun setRequestTimestamp(): NotificationBodyDataBuilder {
            requestTimestampNotification = DateFormats().currentUTCTimestamp()
            return this
        }

        fun setSubApp(subApp: String?): NotificationBodyDataBuilder {
            subAppNotification = subApp
            return this
        }

        fun setTimestamp(timestamp: String?): NotificationBodyDataBuilder {
            timestampNotification = timestamp
            return this
        }

        fun setUserToken(userToken: String?): NotificationBodyDataBuilder {
            userTokenNotification = userToken
            return this
        }
    }
}
