/*
 * Builds the request body for an authentication call. A caller chains setters on the nested
 * AuthenticateBodyDataBuilder and then calls build(), which hands the builder to the private
 * constructor. That constructor sends the builder's Context to the RequestBaseParam base and
 * copies the other values through the builder's static getters. Gson then writes the exposed
 * fields under the hyphenated keys named by @SerializedName, with the user details and the
 * attestation data as nested objects. The timezone and timestamp setters take no arguments and
 * compute their values when called, so where they sit in the chain decides the values sent.
 */
package com.login.model;

import android.content.Context;

import app.prefs.EncryptedPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;
import com.utilities.Utils;

/**
 * Has getters but no setters, and its constructor is private, so instances come only from
 * AuthenticateBodyDataBuilder.build().
 */
public class AuthenticateBodyData extends RequestBaseParam{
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
     * No builder setter feeds this field; its only assignment is the conditional one at the end of
     * the constructor.
     */
    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * Set only through the builder's setAuthToken; a body built without that call carries null
     * here.
     */
    @Expose
    @SerializedName("auth-token")
    private String authToken;

    @Expose
    @SerializedName("action")
    private String action;
    /**
     * Serialized as a nested JSON object under user; the constructor stores the builder's
     * reference, so bodies built from one builder share the same instance.
     */
    @Expose
    @SerializedName("user")
    private UserAuthenticationData userAuthenticationData;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("device-type")
    private String deviceType;

    @Expose
    @SerializedName("region")
    private String region;

    /**
     * Serialized as a nested object under app-attestation; the caller supplies it whole through
     * setPlayIntegrityModel.
     */
    @Expose
    @SerializedName("app-attestation")
    private PlayIntegrityModel playIntegrityModel;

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

    public String getAction(){
        return action;
    }
    public UserAuthenticationData getUserAuthenticationData(){
        return userAuthenticationData;
    }

    public String getAuthToken(){
        return authToken;
    }

    public String getLanguage(){
        return language;
    }

    public PlayIntegrityModel getPlayIntegrityModel(){
        return playIntegrityModel;
    }

    /**
     * Returns the value sent under the region key.
     */
    public String getREgion(){
        return region;
    }


    /**
     * Runs the base constructor with the builder's Context first, as Java requires, then copies
     * the values one by one. Nothing is validated: a setter that was never called leaves its field
     * null, and with Gson's default settings a null field is left out of the JSON.
     */
    private AuthenticateBodyData(AuthenticateBodyDataBuilder authenticateBodyDataBuilder) {
        super(AuthenticateBodyDataBuilder.getContext(authenticateBodyDataBuilder));
        this.deviceType = AuthenticateBodyDataBuilder.getDeviceType(authenticateBodyDataBuilder);
        this.appVersion = AuthenticateBodyDataBuilder.getAppVersion(authenticateBodyDataBuilder);
        this.appType = AuthenticateBodyDataBuilder.getAppType(authenticateBodyDataBuilder);
        this.authToken = AuthenticateBodyDataBuilder.getAuthToken(authenticateBodyDataBuilder);
        this.action = AuthenticateBodyDataBuilder.getAction(authenticateBodyDataBuilder);
        this.userAuthenticationData = AuthenticateBodyDataBuilder.getUserAuthenticationData(authenticateBodyDataBuilder);
        this.deviceTimezone = AuthenticateBodyDataBuilder.getDeviceTimezone(authenticateBodyDataBuilder);
        this.language = AuthenticateBodyDataBuilder.getLanguage(authenticateBodyDataBuilder);
        this.requestTimestamp = AuthenticateBodyDataBuilder.getRequestTimestamp(authenticateBodyDataBuilder);
        this.playIntegrityModel = AuthenticateBodyDataBuilder.getPlayIntegrityModel(authenticateBodyDataBuilder);
        this.region = AuthenticateBodyDataBuilder.getRegion(authenticateBodyDataBuilder);
        // subApp becomes an empty string only when Utils.isNull returns false for the empty
        // string; otherwise it keeps its default of null.
        if(!Utils.isNull("")) {
            this.subApp = "";
        }
    }

    /**
     * Mutable builder whose setters each store one value and return this so calls chain; build()
     * does not reset it, so one builder can produce several bodies from its current values.
     */
    public static class AuthenticateBodyDataBuilder {
        /**
         * Not copied into a field of the body; build() passes it only to the RequestBaseParam
         * constructor.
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
        @SerializedName("action")
        private String action;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("device-type")
        private String deviceType;

        @Expose
        @SerializedName("device-id")
        private String deviceId;

        @Expose
        @SerializedName("device-make")
        private String deviceMake;

        @Expose
        @SerializedName("device-model")
        private String deviceModel;

        @Expose
        @SerializedName("region")
        private String region;

        @SerializedName("user")
        private UserAuthenticationData userAuthenticationData;

        @Expose
        @SerializedName("app-attestation")
        private PlayIntegrityModel playIntegrityModel;

        /**
         * If this is never called, build() passes a null Context to the base constructor.
         */
        public AuthenticateBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public AuthenticateBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData){
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }


        public AuthenticateBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Takes no argument: a new DateFormats instance supplies the timezone at the moment this
         * runs.
         */
        public AuthenticateBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        /**
         * Captures the time when this setter runs, not when build() runs: if it is called at time
         * T and build() runs five seconds later, the body still carries T.
         */
        public AuthenticateBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public AuthenticateBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }


        public AuthenticateBodyDataBuilder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public AuthenticateBodyDataBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * Keeps the reference, so every body built afterwards from this builder shares the same
         * UserAuthenticationData.
         */
        public AuthenticateBodyDataBuilder setUserAuthenticationData(UserAuthenticationData userAuthenticationData) {
            this.userAuthenticationData = userAuthenticationData;
            return this;
        }

        public AuthenticateBodyDataBuilder setLanguage(String language){
            this.language = language;
            return this;
        }
        public AuthenticateBodyDataBuilder setDeviceType(String deviceType){
            this.deviceType = deviceType;
            return this;
        }

        public AuthenticateBodyDataBuilder setDeviceId(String deviceId){
            this.deviceId = deviceId;
            return this;
        }

        public AuthenticateBodyDataBuilder setDeviceMake(String deviceMake){
            this.deviceMake = deviceMake;
            return this;
        }

        public AuthenticateBodyDataBuilder setDeviceModel(String deviceModel){
            this.deviceModel = deviceModel;
            return this;
        }

        public AuthenticateBodyDataBuilder setRegion(String region){
            this.region = region;
            return this;
        }

        /**
         * Stored as given and passed by reference into each body built afterwards.
         */
        public AuthenticateBodyDataBuilder setPlayIntegrityModel(PlayIntegrityModel playIntegrityModel){
            this.playIntegrityModel = playIntegrityModel;
            return this;
        }

        /**
         * Hands this builder to the private constructor; the builder keeps its values and can be
         * changed and built again.
         */
        public AuthenticateBodyData build(){
            return new AuthenticateBodyData(this);
        }

        /**
         * Static accessors that take the builder as an argument; the outer constructor reads
         * builder state only through these.
         */
        static Context getContext(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.context;
        }

        static String getAppVersion(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.appVersion;
        }

        static String getDeviceTimezone(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.deviceTimezone;
        }

        static String getRequestTimestamp(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.requestTimestamp;
        }

        static String getAppType(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.appType;
        }

        static String getAuthToken(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.authToken;
        }

        static String getAction(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.action;
        }

        static UserAuthenticationData getUserAuthenticationData(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.userAuthenticationData;
        }
        static String getLanguage(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.language;
        }
        static String getDeviceType(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.deviceType;
        }

        static String getRegion(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.region;
        }

        static PlayIntegrityModel getPlayIntegrityModel(AuthenticateBodyDataBuilder authenticateBodyDataBuilder){
            return authenticateBodyDataBuilder.playIntegrityModel;
        }
    }
}
