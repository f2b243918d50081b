/*
 * Defines the JSON request body for a dashboard request, carrying only the common request fields
 * and no request-specific data. The caller chains setters on DashboardBodyDataBuilder and calls
 * build(), which hands the builder to a private constructor that copies each value. subApp is not
 * set by the caller; only the constructor assigns it. The Context is passed to RequestBaseParam
 * and is not serialized.
 */
package com.telsanor.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;
import com.utilities.Utils;

public class DashboardBodyData extends RequestBaseParam {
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
    @SerializedName("region")
    private String region;

    /**
     * Absent from the builder; only the constructor below can assign it.
     */
    @Expose
    @SerializedName("sub-app")
    private String subApp;

    /**
     * The only constructor, reachable only through build(). Builder values whose setters were not
     * called are copied as null.
     */
    private DashboardBodyData(DashboardBodyDataBuilder dashboardBodyDataBuilder) {
        // The base class receives the context before the fields are filled, as a super call must
        // come first.
        super(dashboardBodyDataBuilder.context);
        appVersion = dashboardBodyDataBuilder.appVersion;
        appType = dashboardBodyDataBuilder.appType;
        userToken = dashboardBodyDataBuilder.userToken;
        deviceToken = dashboardBodyDataBuilder.deviceToken;
        deviceTimezone = dashboardBodyDataBuilder.deviceTimezone;
        language = dashboardBodyDataBuilder.language;
        requestTimestamp = dashboardBodyDataBuilder.requestTimestamp;
        region = dashboardBodyDataBuilder.region;
        // The argument is a constant, so the outcome is the same for every dashboard body
        // regardless of caller input.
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
     * Setters store a value and return this for chaining. The two that take no argument read the
     * clock or zone through DateFormats at call time.
     */
    public static class DashboardBodyDataBuilder {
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
        @SerializedName("region")
        private String region;

        /**
         * Has no JSON annotations; it only travels to the body's base class constructor.
         */
        private Context context;

        public DashboardBodyDataBuilder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public DashboardBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public DashboardBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public DashboardBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public DashboardBodyDataBuilder setDeviceToken(String deviceToken) {
            this.deviceToken = deviceToken;
            return this;
        }

        /**
         * Fills the zone from DateFormats at call time, with no caller input.
         */
        public DashboardBodyDataBuilder setDeviceTimezone() {
            this.deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public DashboardBodyDataBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public DashboardBodyDataBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * The timestamp reflects when this setter runs, not when build() runs. Calling it again
         * before build() replaces the earlier value.
         */
        public DashboardBodyDataBuilder setRequestTimestamp() {
            this.requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        /**
         * Each call creates a new body from the current builder values.
         */
        public DashboardBodyData build() {
            return new DashboardBodyData(this);
        }
    }
}
