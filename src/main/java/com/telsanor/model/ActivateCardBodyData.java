/*
 * Defines the JSON request body for activating a card. A caller fills ActivateBodyDataBuilder
 * through chained setters and calls build(). The private constructor then copies the builder
 * values into Gson-annotated fields, except source, which it fixes itself. Unlike the other bodies
 * in this package, this one takes subApp and token from the caller. It also keeps one public
 * setter, for cardId, so that field can still change after the body is built. The Context only
 * reaches the RequestBaseParam constructor.
 */
package com.telsanor.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

import app.prefs.EncryptedPrefs;

public class ActivateCardBodyData extends RequestBaseParam {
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
    @SerializedName("device-timezone")
    private String deviceTimezone;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("request-timestamp")
    private String requestTimestamp;

    @Expose
    @SerializedName("card-id")
    private String cardId;

    /**
     * No builder setter exists for this field; the constructor always sets it.
     */
    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("source-idp")
    private String sourceIdp;

    /**
     * The explicit null is redundant, because the constructor always overwrites it with the
     * builder's token, which is itself null unless setToken was called.
     */
    @Expose
    @SerializedName("token")
    private String token = null;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * Copies all builder values except source. Any value whose setter was not called arrives as
     * null, and Gson's default settings omit null fields from the JSON.
     */
    private ActivateCardBodyData(ActivateBodyDataBuilder activateBodyDataBuilder) {
        super(activateBodyDataBuilder.context);
        appVersion = activateBodyDataBuilder.appVersion;
        appType = activateBodyDataBuilder.appType;
        // Copied from the builder here, so an unset subApp is sent as null or omitted, not given a
        // fixed value.
        subApp = activateBodyDataBuilder.subApp;
        token = activateBodyDataBuilder.token;
        deviceToken = activateBodyDataBuilder.deviceToken;
        userToken = activateBodyDataBuilder.userToken;
        sourceIdp = activateBodyDataBuilder.sourceIdp;
        deviceTimezone = activateBodyDataBuilder.deviceTimezone;
        language = activateBodyDataBuilder.language;
        requestTimestamp = activateBodyDataBuilder.requestTimestamp;
        cardId = activateBodyDataBuilder.cardId;
        // Ignores the builder and fixes the value, so every activation body reports the same
        // source.
        source = "sso";
        region = activateBodyDataBuilder.region;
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

    public String getSourceIdp() {
        return sourceIdp;
    }

    public String getSubApp() {
        return subApp;
    }

    /**
     * Returns the token field despite the plural method name. A maintainer searching for getToken
     * will not find it.
     */
    public String getTokens() {
        return token;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * The only way to change the built body. A new cardId set here is what any later serialization
     * of this same object will send.
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }


    /**
     * Mirrors the body's fields except source, plus a Context. Setters return this for chaining,
     * and their order does not matter apart from the two time-based ones.
     */
    public static class ActivateBodyDataBuilder {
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
        @SerializedName("card-id")
        private String cardId;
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
        @SerializedName("source-idp")
        private String sourceIdp;
        @Expose
        @SerializedName("region")
        private String region;
        @Expose
        @SerializedName("token")
        private String token = null;
        @Expose
        @SerializedName("sub-app")
        private String subApp;

        /**
         * Passed on unchanged to the body's base class; it has no JSON key.
         */
        private Context context;
        private EncryptedPrefs sharedPreferenceData;

        public ActivateBodyDataBuilder setSourceIdp(String sourceIdp) {
            this.sourceIdp = sourceIdp;
            return this;
        }

        public ActivateBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        /**
         * The parameter is named tokens but fills the single token field.
         */
        public ActivateBodyDataBuilder setToken(String tokens) {
            this.token = tokens;
            return this;
        }

        public ActivateBodyDataBuilder setSubApp(String subApp) {
            this.subApp = subApp;
            return this;
        }

        public ActivateBodyDataBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public ActivateBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public ActivateBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public ActivateBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public ActivateBodyDataBuilder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public ActivateBodyDataBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        /**
         * The zone comes from DateFormats when this method runs; the method takes no caller input.
         */
        public ActivateBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public ActivateBodyDataBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public ActivateBodyDataBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * The timestamp is fixed when this method runs, so a delay before build() is not
         * reflected. If the method is skipped, request-timestamp stays null.
         */
        public ActivateBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        /**
         * Each call returns a new body built from the builder's current state. Calling setCardId
         * on one built body does not affect the builder or other bodies.
         */
        public ActivateCardBodyData build() {
            return new ActivateCardBodyData(this);
        }
    }
}
