/*
 * Builds the parameter object for a card-info request: callers fill a CardInfoBodyBuilder through
 * chained setters, then build() hands the builder to the private constructor, which copies each
 * value into the matching field and passes the builder's context up to RequestBaseParam. Each
 * field carries a Gson @Expose and a hyphenated @SerializedName, so a Gson instance that honors
 * @Expose writes the JSON under those hyphenated keys. The timezone and timestamp are not passed
 * in but computed when their builder methods run, so the order of calls on the builder decides
 * when they are captured.
 */
package com.seltatec.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;
import com.utilities.Utils;

import app.prefs.EncryptedPrefs;

/**
 * Instances can only be created through CardInfoBodyBuilder, since the sole constructor is
 * private; getters expose every copied value except subApp.
 */
public class CardInfoBody extends RequestBaseParam {

    @Expose
    @SerializedName("app-version")
    private String appVersion;

    @Expose
    @SerializedName("app-type")
    private String appType;

    @Expose
    @SerializedName("api-token")
    private String apiToken;

    @Expose
    @SerializedName("card-id")
    private String cardId;

    @Expose
    @SerializedName("user-token")
    private String userToken;

    @Expose
    @SerializedName("device-token")
    private String deviceToken;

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

    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * Copies the values one by one rather than holding the builder, so later changes to the
     * builder do not reach a body already built; context goes to the base class unchanged and is
     * null if setContext was never called.
     */
    private CardInfoBody(CardInfoBodyBuilder b) {
        super(b.context);
        appVersion = b.appVersion;
        appType = b.appType;
        apiToken = b.apiToken;
        cardId = b.cardId;
        userToken = b.userToken;
        deviceToken = b.deviceToken;
        deviceTimezone = b.deviceTimezone;
        language = b.language;
        requestTimestamp = b.requestTimestamp;
        region = b.region;

        if (!Utils.isNull(""))
            subApp = "";
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCardId() {
        return cardId;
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

    public String getRegion() {
        return region;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Accumulates values until build(); any setter not called leaves its field null in the result.
     * Each setter returns the same builder so calls chain, and build() may be called repeatedly,
     * each time producing a new body from the current values.
     */
    public static class CardInfoBodyBuilder {
        private Context context;

        @Expose
        @SerializedName("api-token")
        private String apiToken;

        @Expose
        @SerializedName("app-type")
        private String appType;

        @Expose
        @SerializedName("app-version")
        private String appVersion;

        @Expose
        @SerializedName("card-id")
        private String cardId;

        @Expose
        @SerializedName("device-timezone")
        private String deviceTimezone;

        @Expose
        @SerializedName("user-token")
        private String userToken;

        @Expose
        @SerializedName("device-token")
        private String deviceToken;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("region")
        private String region;

        @Expose
        @SerializedName("request-timestamp")
        private String requestTimestamp;

        private EncryptedPrefs sharedPreferenceData;

        public CardInfoBodyBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        /**
         * No value is checked here, so a missing card id or token only shows up as a null field in
         * the built body.
         */
        public CardInfoBody build() {
            return new CardInfoBody(this);
        }

        public CardInfoBodyBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public CardInfoBodyBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public CardInfoBodyBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public CardInfoBodyBuilder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public CardInfoBodyBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Takes no argument: the zone comes from a fresh DateFormats at the moment of the call,
         * and calling it again overwrites the earlier value.
         */
        public CardInfoBodyBuilder setDeviceTimezone() {
            DateFormats dateFormats = new DateFormats();
            deviceTimezone = dateFormats.getTimeZone();
            return this;
        }

        public CardInfoBodyBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public CardInfoBodyBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public CardInfoBodyBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * Captures the current UTC time from DateFormats when this runs, not when build() runs or
         * the request is sent; to get a stamp close to sending, call it just before build().
         */
        public CardInfoBodyBuilder setRequestTimestamp() {
            DateFormats dateFormats = new DateFormats();
            requestTimestamp = dateFormats.currentUTCTimestamp();
            return this;
        }

        public CardInfoBodyBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

    }
}
