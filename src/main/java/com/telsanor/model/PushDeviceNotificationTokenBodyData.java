/*
 * Defines the JSON request body that sends a device's notification token along with the common
 * request fields. A caller chains setters on PushDeviceNotificationTokenBodyDataBuilder and then
 * calls build(). That passes the builder to a private constructor, which copies the values into
 * Gson-annotated fields and assigns subApp itself. The Context is handed to RequestBaseParam
 * rather than serialized. Time zone and request timestamp are computed by DateFormats when their
 * setters run, not supplied by the caller.
 */
package com.telsanor.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;
import com.utilities.Utils;

import app.prefs.EncryptedPrefs;

public class PushDeviceNotificationTokenBodyData extends RequestBaseParam {
    @Expose
    @SerializedName("app-version")
    private String appVersion;

    @Expose
    @SerializedName("app-type")
    private String appType;

    @Expose
    @SerializedName("user-token")
    private String userToken;

    @Expose
    @SerializedName("device-token")
    private String deviceToken;

    /**
     * The value this request exists to carry, sent under "device-notification-token". It is
     * separate from device-token, and both are copied from the builder.
     */
    @Expose
    @SerializedName("device-notification-token")
    private String deviceNotificationToken;

    @Expose
    @SerializedName("device-timezone")
    private String deviceTimezone;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("request-timestamp")
    private String requestTimestamp;

    @Expose
    @SerializedName("region")
    private String region;

    /**
     * The builder has no matching field, so the caller cannot set this value.
     */
    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * Private, so the builder is the only entry point. Values that were never set are copied as
     * null, and Gson by default omits null fields.
     */
    private PushDeviceNotificationTokenBodyData(PushDeviceNotificationTokenBodyDataBuilder pushDeviceNotificationTokenBodyDataBuilder) {
        super(pushDeviceNotificationTokenBodyDataBuilder.context);
        appVersion = pushDeviceNotificationTokenBodyDataBuilder.appVersion;
        appType = pushDeviceNotificationTokenBodyDataBuilder.appType;
        userToken = pushDeviceNotificationTokenBodyDataBuilder.userToken;
        deviceToken = pushDeviceNotificationTokenBodyDataBuilder.deviceToken;
        // Copied like every other value; the constructor does no check here, so a missing
        // notification token is sent as null or omitted.
        deviceNotificationToken = pushDeviceNotificationTokenBodyDataBuilder.deviceNotificationToken;
        deviceTimezone = pushDeviceNotificationTokenBodyDataBuilder.deviceTimezone;
        language = pushDeviceNotificationTokenBodyDataBuilder.language;
        requestTimestamp = pushDeviceNotificationTokenBodyDataBuilder.requestTimestamp;
        region = pushDeviceNotificationTokenBodyDataBuilder.region;
        // The argument is a constant, so this branch does not depend on anything the caller sets.
        if (!Utils.isNull("")) {
            subApp = "";
        }
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /**
     * Returns the notification token exactly as the builder received it.
     */
    public String getDeviceNotificationToken() {
        return this.deviceNotificationToken;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getLanguage() {
        return language;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Setters return this, so calls can be chained in any order. setDeviceTimezone and
     * setRequestTimestamp are the exceptions to plain copying: they compute their value when
     * called.
     */
    public static class PushDeviceNotificationTokenBodyDataBuilder {
        @Expose
        @SerializedName("app-version")
        private String appVersion;
        @Expose
        @SerializedName("app-type")
        private String appType;
        @Expose
        @SerializedName("user-token")
        private String userToken;
        @Expose
        @SerializedName("device-token")
        private String deviceToken;
        @Expose
        @SerializedName("device-notification-token")
        private String deviceNotificationToken;
        @Expose
        @SerializedName("device-timezone")
        private String deviceTimezone;
        @Expose
        @SerializedName("device-id")
        private String deviceId;
        @Expose
        @SerializedName("language")
        private String language;
        @Expose
        @SerializedName("request-timestamp")
        private String requestTimestamp;
        @Expose
        @SerializedName("region")
        private String region;

        /**
         * Has no JSON key; it is passed only to the body's base class constructor.
         */
        private Context context;
        private EncryptedPrefs sharedPreferenceData;

        public PushDeviceNotificationTokenBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Stores the token as given, with no trimming or validation.
         */
        public PushDeviceNotificationTokenBodyDataBuilder setDeviceNotificationToken(String deviceNotificationToken) {
            this.deviceNotificationToken = deviceNotificationToken;
            return this;
        }

        /**
         * Takes no argument; the zone is read from DateFormats at call time.
         */
        public PushDeviceNotificationTokenBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public PushDeviceNotificationTokenBodyDataBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * The timestamp is fixed when this method runs. If it is not called before build(),
         * request-timestamp stays null.
         */
        public PushDeviceNotificationTokenBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        /**
         * Returns a new body on every call, built from the builder's current values.
         */
        public PushDeviceNotificationTokenBodyData build() {
            return new PushDeviceNotificationTokenBodyData(this);
        }
    }
}
