/*
 * Builds a request body that sends one identifier with its identifier type, plus the app version,
 * app type, timezone, timestamp, language and region. Values are set on the nested
 * CheckUserBodyDataBuilder and copied into the body when build() calls the constructor, whose
 * first step passes the builder's Context to RequestBaseParam. The timezone and timestamp are
 * computed when their no-argument setters run, not at build time. Gson writes the exposed fields
 * under the hyphenated @SerializedName keys.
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
 * Exposes getters only; unlike the other body classes, its constructor is public, so a body can
 * also be made by passing a builder to new CheckUserBodyData directly.
 */
public class CheckUserBodyData extends RequestBaseParam{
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
     * Has no builder counterpart; it is assigned only by the conditional at the end of the
     * constructor.
     */
    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * identifier and identifier-type are sent as two separate strings; nothing here checks that
     * the type matches the identifier's form.
     */
    @Expose
    @SerializedName("identifier")
    private String identifier;

    @Expose
    @SerializedName("identifier-type")
    private String identifierType;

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

    public String getIdentifier() {
        return identifier;
    }

    public String getIdentifierType(){
        return identifierType;
    }

    public String getLanguage(){
        return language;
    }

    public String getRegion(){
        return region;
    }

    /**
     * Public, so callers may bypass build(). Either way, the Context goes to the base constructor
     * first and eight values are then copied, with any unset value left null and no validation
     * performed.
     */
    public CheckUserBodyData(CheckUserBodyDataBuilder checkUserBodyDataBuilder) {
        super(CheckUserBodyDataBuilder.getContext(checkUserBodyDataBuilder));
        this.appVersion = CheckUserBodyDataBuilder.getAppVersion(checkUserBodyDataBuilder);
        this.appType = CheckUserBodyDataBuilder.getAppType(checkUserBodyDataBuilder);
        this.identifier = CheckUserBodyDataBuilder.getIdentifier(checkUserBodyDataBuilder);
        this.identifierType = CheckUserBodyDataBuilder.getIdentifierType(checkUserBodyDataBuilder);
        this.deviceTimezone = CheckUserBodyDataBuilder.getDeviceTimezone(checkUserBodyDataBuilder);
        this.language = CheckUserBodyDataBuilder.getLanguage(checkUserBodyDataBuilder);
        this.requestTimestamp = CheckUserBodyDataBuilder.getRequestTimestamp(checkUserBodyDataBuilder);
        this.region = CheckUserBodyDataBuilder.getRegion(checkUserBodyDataBuilder);

        // subApp becomes an empty string only when Utils.isNull reports the empty string as not
        // null; otherwise it stays null, and Gson's default settings omit it.
        if(!Utils.isNull("")) {
            this.subApp = "";
        }
    }

    /**
     * Mutable fluent builder; each setter returns this, and build() reads the current values
     * without resetting them.
     */
    public static class CheckUserBodyDataBuilder {
        /**
         * Reaches only the base constructor; null if setContext was never called.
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
        @SerializedName("identifier")
        private String identifier;

        @Expose
        @SerializedName("identifier-type")
        private String identifierType;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("region")
        private String region;

        public CheckUserBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CheckUserBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData){
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        public CheckUserBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Takes no argument; a new DateFormats supplies the device timezone at the moment of the
         * call.
         */
        public CheckUserBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        /**
         * The timestamp is fixed here: calling this at T and build() at T plus two seconds sends
         * T.
         */
        public CheckUserBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public CheckUserBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }


        /**
         * Any string is accepted as is, including null or empty.
         */
        public CheckUserBodyDataBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public CheckUserBodyDataBuilder setIdentifierType(String identifierType) {
            this.identifierType = identifierType;
            return this;
        }

        public CheckUserBodyDataBuilder setLanguage(String language){
            this.language = language;
            return this;
        }

        public CheckUserBodyDataBuilder setRegion(String region){
            this.region = region;
            return this;
        }

        /**
         * Delegates to the public constructor with this builder; repeated calls give separate
         * bodies with the same values.
         */
        public CheckUserBodyData build(){
            return new CheckUserBodyData(this);
        }

        /**
         * Static readers over the builder's private fields, used by the constructor to copy them.
         */
        static Context getContext(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.context;
        }

        static String getAppVersion(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.appVersion;
        }

        static String getDeviceTimezone(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.deviceTimezone;
        }

        static String getRequestTimestamp(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.requestTimestamp;
        }

        static String getAppType(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.appType;
        }

        static String getIdentifier(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.identifier;
        }

        static String getIdentifierType(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.identifierType;
        }
        static String getLanguage(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.language;
        }
        static String getRegion(CheckUserBodyDataBuilder checkUserBodyDataBuilder){
            return checkUserBodyDataBuilder.region;
        }
    }
}
