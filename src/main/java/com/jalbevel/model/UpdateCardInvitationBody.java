/*
 * Defines the JSON request body for an invitation update. A caller sets values on the nested
 * UpdateCardInvitationBodyBuilder through chained setters, then calls build(), which passes the
 * builder to a private constructor that copies each value into the body. Gson annotations give
 * each body field a fixed hyphenated JSON key, and the body has only getters, so its values cannot
 * be changed through its own methods once built. The Android Context only reaches the
 * RequestBaseParam constructor and is not a body field.
 */
package com.jalbevel.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;
import com.utilities.Utils;

public class UpdateCardInvitationBody extends RequestBaseParam {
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

    /**
     * The key here is plain "timestamp", while the other request bodies in this package use
     * "request-timestamp". Renaming it to match them would change what the server receives.
     */
    @Expose
    @SerializedName("timestamp")
    private String timestamp;

    @Expose
    @SerializedName("invitation-id")
    private String invitationId;

    @Expose
    @SerializedName("action")
    private String action;

    @Expose
    @SerializedName("region")
    private String region;

    /**
     * Has no builder setter; the constructor is the only place that can assign it.
     */
    @Expose
    @SerializedName("sub-app")
    private String subApp;


    /**
     * Private, so build() is the only way to create a body. Any builder field whose setter was
     * never called is copied as null, and Gson's default settings leave null fields out of the
     * JSON.
     */
    private UpdateCardInvitationBody(UpdateCardInvitationBodyBuilder builder) {
        // The context goes to the base class before any field is copied, because Java requires the
        // super call to come first.
        super(builder.context);

        appVersion = builder.appVersion;
        appType = builder.appType;
        userToken = builder.userToken;
        deviceToken = builder.deviceToken;
        deviceTimezone = builder.deviceTimezone;
        language = builder.language;
        timestamp = builder.timestamp;
        invitationId = builder.invitationId;
        action = builder.action;
        region = builder.region;
        // The argument is a constant, so this branch goes the same way for every instance. Callers
        // cannot supply subApp.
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

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getAction() {
        return action;
    }

    /**
     * Collects values before the body exists; each setter returns this so calls can be chained in
     * any order. The two no-argument setters are the exception to plain copying: they compute
     * their value at the moment they are called.
     */
    public static class UpdateCardInvitationBodyBuilder {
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
        @SerializedName("timestamp")
        private String timestamp;

        @Expose
        @SerializedName("invitation-id")
        private String invitationId;

        @Expose
        @SerializedName("action")
        private String action;

        @Expose
        @SerializedName("region")
        private String region;

        /**
         * Carries no Gson annotations and is never copied into a body field; it is only handed to
         * the base class constructor.
         */
        private Context context;

        public UpdateCardInvitationBodyBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setInvitationId(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        /**
         * Takes no argument, so the caller cannot choose the zone. The value comes from
         * DateFormats when this method runs.
         */
        public UpdateCardInvitationBodyBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public UpdateCardInvitationBodyBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public UpdateCardInvitationBodyBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * The timestamp is captured when this setter runs, not when build() runs. If the setter is
         * never called, timestamp stays null.
         */
        public UpdateCardInvitationBodyBuilder setTimestamp() {
            this.timestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        /**
         * Can be called more than once. Each call creates a separate body from the builder's
         * current values, so later setter calls affect only bodies built afterwards.
         */
        public UpdateCardInvitationBody build() {
            return new UpdateCardInvitationBody(this);
        }
    }
}
