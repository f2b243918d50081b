/*
 * Holds the JSON request body for refreshing SSO tokens, with each field written under the
 * hyphenated key given in its SerializedName annotation. Values are gathered by the chained
 * setters of the nested builder, and build() hands the builder to the private constructor, which
 * copies every field across and passes the builder's context to the RequestBaseParam superclass.
 * Fields whose setter is never called stay null. The timezone and timestamp setters take no
 * argument and read their values from DateFormats at the moment they are called.
 */
package com.telsanor.model;

import android.content.Context;

import app.prefs.EncryptedPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

import java.util.ArrayList;

public class RefreshSSOTokenBodyData extends RequestBaseParam {

    @SerializedName("app-type")
    @Expose
    private String appType;
    @SerializedName("app-version")
    @Expose
    private String appVersion;
    @SerializedName("device-timezone")
    @Expose
    private String deviceTimezone;
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * Stays null unless setTokens is called on the builder.
     */
    @SerializedName("tokens")
    @Expose
    private ArrayList<String> tokens = null;
    @SerializedName("device-token")
    @Expose
    private String deviceToken;
    @SerializedName("user-token")
    @Expose
    private String userToken;
    @SerializedName("request-timestamp")
    @Expose
    private String requestTimestamp;
    @SerializedName("sub-app")
    @Expose
    private String subApp;
    @SerializedName("region")
    @Expose
    private String region;

    /**
     * Reachable only through build(), so each instance comes from a builder; a builder with no
     * context set passes null to the superclass.
     */
    private RefreshSSOTokenBodyData(RefreshSSOTokenBodyDataBuilder builder) {
        super(builder.context);
        this.appVersion = builder.appVersion;
        this.appType = builder.appType;
        this.subApp = builder.subApp;
        // The reference is assigned, not copied, so later changes to the list given to setTokens
        // show up in this body.
        this.tokens = builder.tokens;
        this.deviceToken = builder.deviceToken;
        this.userToken = builder.userToken;
        this.deviceTimezone = builder.deviceTimezone;
        this.language = builder.language;
        this.requestTimestamp = builder.requestTimestamp;
        this.region = builder.region;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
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

    public String getSubApp() {
        return subApp;
    }

    public ArrayList<String> getTokens() {
        return tokens;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Each setter returns the same builder so calls can be chained, and calling a setter twice
     * keeps the last value.
     */
    public static class RefreshSSOTokenBodyDataBuilder {
        @SerializedName("app-type")
        @Expose
        private String appType;
        @SerializedName("app-version")
        @Expose
        private String appVersion;
        @SerializedName("device-timezone")
        @Expose
        private String deviceTimezone;
        @SerializedName("language")
        @Expose
        private String language;
        @SerializedName("tokens")
        @Expose
        private ArrayList<String> tokens = null;
        @SerializedName("device-token")
        @Expose
        private String deviceToken;
        @SerializedName("user-token")
        @Expose
        private String userToken;
        @SerializedName("request-timestamp")
        @Expose
        private String requestTimestamp;
        @SerializedName("sub-app")
        @Expose
        private String subApp;
        @SerializedName("region")
        @Expose
        private String region;
        /**
         * Not written to JSON; used only as the argument to the superclass constructor.
         */
        private Context context;
        private EncryptedPrefs sharedPreferenceData;

        public RefreshSSOTokenBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Fills the timezone from the device's current setting at call time rather than taking a
         * value from the caller.
         */
        public RefreshSSOTokenBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Stamps the current UTC time when this setter runs, not when build() or the request is
         * sent, so it is best called just before build().
         */
        public RefreshSSOTokenBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setSubApp(String subApp) {
            this.subApp = subApp;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setTokens(ArrayList<String> tokens) {
            this.tokens = tokens;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public RefreshSSOTokenBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        /**
         * Builds a new body from the builder's values each time, so one builder can produce
         * several bodies.
         */
        public RefreshSSOTokenBodyData build() {
            return new RefreshSSOTokenBodyData(this);
        }
    }

}
