/*
 * Builds a request body that carries a token together with source and source-idp values, alongside
 * the app version, app type, auth token, timezone, timestamp, language and region. Values are
 * collected on the nested AutoRegisterBodyDataBuilder and copied by the private constructor when
 * build() runs, and the builder's Context goes to the RequestBaseParam base. The timezone and
 * timestamp setters compute their values at call time rather than taking arguments. Gson writes
 * the exposed fields under the hyphenated keys from @SerializedName, and any field left null is
 * omitted under Gson's default settings.
 */
package com.login.model;

import android.content.Context;

import app.prefs.EncryptedPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

/**
 * Getters only, with a private constructor, so instances are made solely by
 * AutoRegisterBodyDataBuilder.build().
 */
public class AutoRegisterBodyData extends RequestBaseParam{
    @Expose
    @SerializedName("app-version")
    private String appVersion;

    @Expose
    @SerializedName("device-timezone")
    private String deviceTimezone;

    @Expose
    @SerializedName("request-timestamp")
    private String requestTimestamp;

    @Expose
    @SerializedName("app-type")
    private String appType;

    /**
     * Distinct from token below: each has its own setter, and the body can carry both, either or
     * neither.
     */
    @Expose
    @SerializedName("auth-token")
    private String authToken;

    @Expose
    @SerializedName("token")
    private String token;

    /**
     * Copied unchanged from setSource; no value is required or checked.
     */
    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("source-idp")
    private String sourceIdp;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("region")
    private String region;

    public String getAppVersion(){
        return appVersion;
    }
    public String getDeviceTimezone(){
        return deviceTimezone;
    }

    public String getRequestTimestamp(){
        return requestTimestamp;
    }

    public String getAppType(){
        return appType;
    }


    public String getToken(){
        return token;
    }


    /**
     * Returns the auth-token value, which is null when setAuthToken was never called on the
     * builder.
     */
    public String getAuthToken() {
        return authToken;
    }

    public String getSource() {
        return source;
    }

    public String getSourceIdp() {
        return sourceIdp;
    }

    public String getLanguage(){
        return language;
    }

    public String getRegion(){
        return region;
    }

    /**
     * Sends the builder's Context to the base constructor first, then copies ten values. No value
     * is checked, so any setter left uncalled yields a null field, which Gson by default omits
     * from the JSON.
     */
    private AutoRegisterBodyData(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder) {
        super(AutoRegisterBodyDataBuilder.getContext(autoRegisterBodyDataBuilder));
        this.token = AutoRegisterBodyDataBuilder.getToken(autoRegisterBodyDataBuilder);
        this.appVersion = AutoRegisterBodyDataBuilder.getAppVersion(autoRegisterBodyDataBuilder);
        this.appType = AutoRegisterBodyDataBuilder.getAppType(autoRegisterBodyDataBuilder);
        this.authToken = AutoRegisterBodyDataBuilder.getAuthToken(autoRegisterBodyDataBuilder);
        this.deviceTimezone = AutoRegisterBodyDataBuilder.getDeviceTimezone(autoRegisterBodyDataBuilder);
        this.language = AutoRegisterBodyDataBuilder.getLanguage(autoRegisterBodyDataBuilder);
        this.requestTimestamp = AutoRegisterBodyDataBuilder.getRequestTimestamp(autoRegisterBodyDataBuilder);
        this.source = AutoRegisterBodyDataBuilder.getSource(autoRegisterBodyDataBuilder);
        this.sourceIdp = AutoRegisterBodyDataBuilder.getSourceIdp(autoRegisterBodyDataBuilder);
        this.region = AutoRegisterBodyDataBuilder.getRegion(autoRegisterBodyDataBuilder);
    }

    /**
     * Mutable builder with chaining setters; build() leaves it intact, so it can produce several
     * bodies, each reflecting the values set at that time.
     */
    public static class AutoRegisterBodyDataBuilder {
        /**
         * Used only as the argument to the RequestBaseParam constructor; left null if setContext
         * is never called.
         */
        private Context context;

        @Expose
        @SerializedName("app-version")
        private String appVersion;

        private EncryptedPrefs sharedPreferenceData;

        @Expose
        @SerializedName("device-timezone")
        private String deviceTimezone;

        @Expose
        @SerializedName("request-timestamp")
        private String requestTimestamp;

        @Expose
        @SerializedName("app-type")
        private String appType;

        @Expose
        @SerializedName("auth-token")
        private String authToken;


        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("source")
        private String source;
        @Expose
        @SerializedName("source-idp")
        private String sourceIdp;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("region")
        private String region;

        public AutoRegisterBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AutoRegisterBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData){
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        public AutoRegisterBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Computes the timezone from a new DateFormats instance when called, so it needs no
         * argument.
         */
        public AutoRegisterBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        /**
         * Fixes the timestamp when this setter runs; a builder reused for a second build() sends
         * the same timestamp again unless this is called again.
         */
        public AutoRegisterBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public AutoRegisterBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }


        public AutoRegisterBodyDataBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        /**
         * Sets the value sent under token, separate from the auth-token value set by setAuthToken.
         */
        public AutoRegisterBodyDataBuilder setToken(String token) {
            this.token = token;
            return this;
        }

        public AutoRegisterBodyDataBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        /**
         * Sets the value sent under source-idp; build() copies it without comparing it to source.
         */
        public AutoRegisterBodyDataBuilder setSourceIdp(String sourceIdp) {
            this.sourceIdp = sourceIdp;
            return this;
        }

        public AutoRegisterBodyDataBuilder setLanguage(String language){
            this.language = language;
            return this;
        }

        public AutoRegisterBodyDataBuilder setRegion(String region){
            this.region = region;
            return this;
        }

        /**
         * Each call creates a new body from the builder's current values; the builder itself is
         * not cleared.
         */
        public AutoRegisterBodyData build(){
            return new AutoRegisterBodyData(this);
        }

        /**
         * Static getters take the builder explicitly and are the only route the outer constructor
         * uses to read builder fields.
         */
        static Context getContext(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.context;
        }

        static String getAppVersion(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.appVersion;
        }

        static String getDeviceTimezone(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.deviceTimezone;
        }

        static String getRequestTimestamp(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.requestTimestamp;
        }

        static String getAppType(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.appType;
        }

        static String getAuthToken(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.authToken;
        }

        static String getToken(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.token;
        }

        static String getSource(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.source;
        }

        static String getSourceIdp(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.sourceIdp;
        }
        static String getLanguage(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.language;
        }
        static String getRegion(AutoRegisterBodyDataBuilder autoRegisterBodyDataBuilder){
            return autoRegisterBodyDataBuilder.region;
        }
    }

}
