/*
 * Builds the JSON request body for an organisation lookup made from deep-link data. A caller
 * chains the builder's setters, then calls build(). Two of those setters take no argument and
 * instead stamp the device time zone and the current UTC timestamp from DateFormats. build() calls
 * a private constructor that copies each builder field into the request and hands the builder's
 * Context to RequestBaseParam. Gson writes the fields under their hyphenated @SerializedName keys.
 * After build, only the institute and template ids have setters, so every other value keeps what
 * the builder gave it.
 */
package com.zenmedex.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

import app.prefs.EncryptedPrefs;

public class OrganisationBodyForDeepLinkingData extends RequestBaseParam
{
    @Expose
    @SerializedName("institute-id")
    private String instituteId;

    @Expose
    @SerializedName("template-id")
    private String templateId;

    @Expose
    @SerializedName("advanced-filters")
    private AdvancedFilters advancedFilters;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("language")
    private String language;

    @Expose
    @SerializedName("app-type")
    private String appType;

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
    @SerializedName("region")
    private String region;

    /**
     * Only the builder can create an instance, and any field the builder never set stays null in
     * the built body.
     */
    private OrganisationBodyForDeepLinkingData(OrganisationBodyForDeepLinkingDataBuilder builder)
    {
        // The Context goes to the base class and is not kept in any field of this body.
        super(builder.context);
        appVersion      = builder.appVersion;
        appType         = builder.appType;
        token           = builder.token;
        deviceTimezone  = builder.deviceTimezone;
        language        = builder.language;
        requestTimestamp= builder.requestTimestamp;
        instituteId     = builder.instituteId;
        templateId      = builder.templateId;
        advancedFilters = builder.advancedFilters;
        region          = builder.region;

    }

    public AdvancedFilters getAdvancedFilters() {
        return advancedFilters;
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

    public String getInstituteId() {
        return instituteId;
    }

    public String getLanguage() {
        return language;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Together with setTemplateId, this is the only way to change a value after build(); the other
     * fields have no setters on the built object.
     */
    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    // Despite its name, this returns the region.
    public String setRegion() {
        return region;
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }

    /**
     * Collects values through chained setters that each return this, so a call such as new
     * OrganisationBodyForDeepLinkingDataBuilder().setContext(ctx).setInstituteId(id).setRequestTimestamp().build()
     * reads as one expression.
     */
    public static class OrganisationBodyForDeepLinkingDataBuilder
    {
        @Expose
        @SerializedName("institute-id")
        private String instituteId;

        @Expose
        @SerializedName("template-id")
        private String templateId;

        @Expose
        @SerializedName("advanced-filters")
        private AdvancedFilters advancedFilters;

        @Expose
        @SerializedName("token")
        private String token;

        @Expose
        @SerializedName("language")
        private String language;

        @Expose
        @SerializedName("app-type")
        private String appType;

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
        @SerializedName("region")
        private String region;

        /**
         * Passed to RequestBaseParam at build time and not copied into the serialized fields of
         * the body.
         */
        private Context context;

        private EncryptedPrefs sharedPreferenceData;

        public OrganisationBodyForDeepLinkingDataBuilder setSharedPreferenceData(EncryptedPrefs mEncryptedPrefs) {
            this.sharedPreferenceData = mEncryptedPrefs;
            return this;
        }

        /**
         * Works with any subset of setters applied, because no value is checked here, so whatever
         * was skipped is null in the result.
         */
        public OrganisationBodyForDeepLinkingData build()
        {
            return new OrganisationBodyForDeepLinkingData(this);
        }

        public OrganisationBodyForDeepLinkingDataBuilder setAdvancedFilters(AdvancedFilters advancedFilters) {
            this.advancedFilters = advancedFilters;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Takes no argument because the zone is read from DateFormats at the moment this method is
         * called.
         */
        public OrganisationBodyForDeepLinkingDataBuilder setDeviceTimezone()
        {
            deviceTimezone = new DateFormats().getTimeZone();
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setInstituteId(String instituteId) {
            this.instituteId = instituteId;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setLanguage(String language)
        {
            this.language = language;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setRegion(String region)
        {
            this.region = region;
            return this;
        }
        /**
         * Captures the current UTC time when this is called, not when build() runs or the request
         * goes out, so calling it early gives a stamp older than the request.
         */
        public OrganisationBodyForDeepLinkingDataBuilder setRequestTimestamp()
        {
            requestTimestamp = new DateFormats().currentUTCTimestamp();
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setTemplateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public OrganisationBodyForDeepLinkingDataBuilder setToken(String token)
        {
            this.token = token;
            return this;
        }
    }
}
