/*
 * Holds the values of one request, copied from the builder once when build runs; after that, only
 * the card id and the sign-in identity can change. Gson writes each field under its serialized
 * name. Any value the builder never set stays null. The time zone and the timestamp are read from
 * DateFormats when their setters are called, not when the body is built or sent.
 */
package com.valvaren.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.login.model.AuthIdentity;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

import java.util.ArrayList;

import app.prefs.EncryptedPrefs;

/**
 * The v02/issue-card request: one step ("action") of the card workflow for a card template, with
 * the form fields. Built with CardDetailBodyBuilder; card id and sign-in identity can be set after.
 */
public class CardDetailBody extends RequestBaseParam {
    @SerializedName("app-version")
    @Expose
    private String appVersion;

    @SerializedName("app-type")
    @Expose
    private String appType;

    @SerializedName("installation-type")
    @Expose
    private String installationType;

    @SerializedName("api-token")
    @Expose
    private String apiToken;

    @SerializedName("card-id")
    @Expose
    private String cardId;

    @SerializedName("card-template-id")
    @Expose
    private String cardTemplateId;

    @SerializedName("user-token")
    @Expose
    private String userToken;

    @SerializedName("device-token")
    @Expose
    private String deviceToken;

    /**
     * Raw list, so Gson writes each element by its runtime type.
     */
    @SerializedName("fields")
    @Expose
    private ArrayList fields;

    @SerializedName("device-timezone")
    @Expose
    private String deviceTimezone;

    /**
     * Boxed so that it stays null when setTotalSteps is never called.
     */
    @SerializedName("total-steps")
    @Expose
    private Integer totalSteps;

    /**
     * Sent under the key "action", although the field name says step.
     */
    @SerializedName("action")
    @Expose
    private String stepAction;

    @SerializedName("institute-id")
    @Expose
    private String instituteId;

    /**
     * Stays null unless setRequestTimestamp ran on the builder. Its value is the time of that
     * call, so a builder kept and built again later sends the earlier time.
     */
    @SerializedName("request-timestamp")
    @Expose
    private String requestTimestamp;

    @SerializedName("region")
    @Expose
    private String region;

    @SerializedName("language")
    @Expose
    private String language;

    @SerializedName("auth-identity")
    @Expose
    private AuthIdentity authIdentity;

    /**
     * Copies every builder value except the sign-in identity, which the builder has no field for
     * and only setAuthIdentity sets.
     */
    private CardDetailBody(CardDetailBodyBuilder builder) {
        // The builder's context goes to RequestBaseParam, and it is null if setContext was never
        // called.
        super(builder.context);
        appVersion = builder.appVersion;
        appType = builder.appType;
        installationType = builder.installationType;
        apiToken = builder.apiToken;
        cardId = builder.cardId;
        cardTemplateId = builder.cardTemplateId;
        userToken = builder.userToken;
        deviceToken = builder.deviceToken;
        fields = builder.fields;
        deviceTimezone = builder.deviceTimezone;
        totalSteps = builder.totalSteps;
        stepAction = builder.stepAction;
        instituteId = builder.instituteId;
        requestTimestamp = builder.requestTimestamp;
        region = builder.region;
        language = builder.language;
    }

    /**
     * Replaces the card id taken from the builder; the builder itself keeps its own value.
     */
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * The only way auth-identity gets a value; without this call it stays null.
     */
    public void setAuthIdentity(AuthIdentity authIdentity) {
        this.authIdentity = authIdentity;
    }

    /**
     * Each setter returns the builder for chaining. Each build makes a new body that holds the
     * same fields list object, so later changes to that list also show in bodies already built.
     */
    public static class CardDetailBodyBuilder {
        private Context context;
        private String appVersion;
        private String appType;
        private String installationType;
        private String apiToken;
        private String cardId;
        private String cardTemplateId;
        private String userToken;
        private String deviceToken;
        private ArrayList fields;
        private String deviceTimezone;
        private Integer totalSteps;
        private String stepAction;
        private String instituteId;
        private String requestTimestamp;
        private String region;
        private String language;

        public CardDetailBodyBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** The preferences are not read: every value comes from the setters. */
        public CardDetailBodyBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            return this;
        }

        public CardDetailBodyBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public CardDetailBodyBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public CardDetailBodyBuilder setInstallationType(String installationType) {
            this.installationType = installationType;
            return this;
        }

        public CardDetailBodyBuilder setApiToken(String apiToken) {
            this.apiToken = apiToken;
            return this;
        }

        public CardDetailBodyBuilder setCardId(String cardId) {
            this.cardId = cardId;
            return this;
        }

        public CardDetailBodyBuilder setCardTemplateId(String cardTemplateId) {
            this.cardTemplateId = cardTemplateId;
            return this;
        }

        public CardDetailBodyBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public CardDetailBodyBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        public CardDetailBodyBuilder setFields(ArrayList fields) {
            this.fields = fields;
            return this;
        }

        /**
         * Reads the time zone now, at call time, rather than taking a value from the caller.
         */
        public CardDetailBodyBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        /**
         * The int is boxed, so a body built after this call never has null here.
         */
        public CardDetailBodyBuilder setTotalSteps(int totalSteps) {
            this.totalSteps = totalSteps;
            return this;
        }

        public CardDetailBodyBuilder setStepAction(String stepAction) {
            this.stepAction = stepAction;
            return this;
        }

        public CardDetailBodyBuilder setInstituteId(String instituteId) {
            this.instituteId = instituteId;
            return this;
        }

        public CardDetailBodyBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public CardDetailBodyBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        public CardDetailBodyBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        /**
         * Nothing is checked, so a body can be built with any or all values still null.
         */
        public CardDetailBody build() {
            return new CardDetailBody(this);
        }
    }
}
