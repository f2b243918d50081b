/*
 * Request body for an organisation search, assembled through the nested builder and serialized by
 * Gson under hyphenated JSON keys. A caller sets values on OrganisationBodyDataBuilder, then
 * build() copies each one, plus the context handed to the RequestBaseParam superclass, into a new
 * object that has getters but no setters. Values never set stay null. The two setters that take no
 * argument fill the device time zone and a UTC request timestamp from DateFormats at the moment
 * they are called. Every search parameter, coordinates, radius, limit and offset included, travels
 * as a String.
 */
package com.zenmedex.model;

import android.content.Context;

import app.prefs.EncryptedPrefs;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.network.RequestBaseParam;
import com.utilities.DateFormats;

public class OrganisationBodyData extends RequestBaseParam {

    @SerializedName("app-version")
    @Expose
    private String appVersion;
    @SerializedName("app-type")
    @Expose
    private String appType;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("search-type")
    @Expose
    private String searchType;
    @SerializedName("country-shortname")
    @Expose
    private String countryShortName;
    /**
     * Serialized under "lat", and the longitude field below under "long", so renaming these Java
     * fields does not change the JSON.
     */
    @SerializedName("lat")
    @Expose
    private String latiTude;
    @SerializedName("long")
    @Expose
    private String longiTude;
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("radius")
    @Expose
    private String radius;
    @SerializedName("unit")
    @Expose
    private String unit;
    @SerializedName("search-name")
    @Expose
    private String searchName;
    @SerializedName("limit")
    @Expose
    private String limit;
    @SerializedName("offset")
    @Expose
    private String offset;
    @SerializedName("user-country-shortname")
    @Expose
    private String userCountryShortName;
    @SerializedName("device-country-shortname")
    @Expose
    private String deviceCountryShortName;
    @SerializedName("device-timezone")
    @Expose
    private String deviceTimezone;
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * Set only through setRequestTimestamp, so it holds the time that setter ran, not the time of
     * build() or of sending.
     */
    @SerializedName("request-timestamp")
    @Expose
    private String requestTimestamp;
    /**
     * Shared by reference with the builder, so changing this AdvancedFilters object after build()
     * also changes this request.
     */
    @SerializedName("advanced-filters")
    @Expose
    private AdvancedFilters advancedFilters;
    @SerializedName("region")
    @Expose
    private String region;

    /**
     * Private so instances come only from the builder; each value is copied once here, and later
     * builder calls do not reach an object already built.
     */
    private OrganisationBodyData(OrganisationBodyDataBuilder builder) {
        // Hands the builder's context to RequestBaseParam; if setContext was never called, this
        // passes null.
        super(builder.context);
        this.appVersion = builder.appVersion;
        this.appType = builder.appType;
        this.type = builder.type;
        this.searchType = builder.searchType;
        this.countryShortName = builder.countryShortName;
        this.latiTude = builder.latiTude;
        this.longiTude = builder.longiTude;
        this.zip = builder.zip;
        this.radius = builder.radius;
        this.unit = builder.unit;
        this.searchName = builder.searchName;
        this.limit = builder.limit;
        this.offset = builder.offset;
        this.userCountryShortName = builder.userCountryShortName;
        this.deviceCountryShortName = builder.deviceCountryShortName;
        this.deviceTimezone = builder.deviceTimezone;
        this.language = builder.language;
        this.requestTimestamp = builder.requestTimestamp;
        this.advancedFilters = builder.advancedFilters;
        this.region = builder.region;
    }

    /**
     * Returns the same AdvancedFilters instance that was given to the builder, not a copy.
     */
    public AdvancedFilters getAdvancedFilters() {
        return advancedFilters;
    }

    public String getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getCountryShortName() {
        return countryShortName;
    }

    public String getDeviceCountryShortName() {
        return deviceCountryShortName;
    }

    public String getDeviceTimezone() {
        return deviceTimezone;
    }

    public String getLanguage() {
        return language;
    }

    public String getLatiTude() {
        return latiTude;
    }

    public String getLimit() {
        return limit;
    }

    public String getLongiTude() {
        return longiTude;
    }

    public String getOffset() {
        return offset;
    }

    public String getRadius() {
        return radius;
    }

    public String getRegion() {
        return region;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public String getSearchName() {
        return searchName;
    }

    public String getSearchType() {
        return searchType;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public String getUserCountryShortName() {
        return userCountryShortName;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Mutable, chainable builder: every setter returns this so calls can be strung together, and
     * build() can be called again to make separate requests from the same values.
     */
    public static class OrganisationBodyDataBuilder {
        /**
         * Not part of the request body; it is only passed to the superclass at build().
         */
        private Context context;
        private EncryptedPrefs sharedPreferenceData;
        /**
         * Mirrors the request field of the same name; build() copies values field by field, so a
         * field added here must also be added to OrganisationBodyData and its constructor.
         */
        @SerializedName("app-version")
        @Expose
        private String appVersion;
        @SerializedName("app-type")
        @Expose
        private String appType;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("search-type")
        @Expose
        private String searchType;
        @SerializedName("country-shortname")
        @Expose
        private String countryShortName;
        @SerializedName("lat")
        @Expose
        private String latiTude;
        @SerializedName("long")
        @Expose
        private String longiTude;
        @SerializedName("zip")
        @Expose
        private String zip;
        @SerializedName("radius")
        @Expose
        private String radius;
        @SerializedName("unit")
        @Expose
        private String unit;
        @SerializedName("search-name")
        @Expose
        private String searchName;
        @SerializedName("limit")
        @Expose
        private String limit;
        @SerializedName("offset")
        @Expose
        private String offset;
        @SerializedName("user-country-shortname")
        @Expose
        private String userCountryShortName;
        @SerializedName("device-country-shortname")
        @Expose
        private String deviceCountryShortName;
        @SerializedName("device-timezone")
        @Expose
        private String deviceTimezone;
        @SerializedName("language")
        @Expose
        private String language;
        @SerializedName("request-timestamp")
        @Expose
        private String requestTimestamp;
        @SerializedName("advanced-filters")
        @Expose
        private AdvancedFilters advancedFilters;
        @SerializedName("region")
        @Expose
        private String region;

        /**
         * No required arguments; every value, the context included, is optional up to build().
         */
        public OrganisationBodyDataBuilder() {

        }

        public OrganisationBodyDataBuilder setSharedPreferenceData(EncryptedPrefs sharedPreferenceData) {
            this.sharedPreferenceData = sharedPreferenceData;
            return this;
        }

        /**
         * Takes a snapshot of the current values; the builder can keep changing and be built
         * again.
         */
        public OrganisationBodyData build() {
            return new OrganisationBodyData(this);
        }

        public OrganisationBodyDataBuilder setAdvancedFilters(AdvancedFilters advancedFilters) {
            this.advancedFilters = advancedFilters;
            return this;
        }

        public OrganisationBodyDataBuilder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public OrganisationBodyDataBuilder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public OrganisationBodyDataBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public OrganisationBodyDataBuilder setCountryShortName(String countryShortName) {
            this.countryShortName = countryShortName;
            return this;
        }

        public OrganisationBodyDataBuilder setDeviceCountryShortName(String deviceCountryShortName) {
            this.deviceCountryShortName = deviceCountryShortName;
            return this;
        }

        /**
         * Takes no argument: the time zone text comes from DateFormats.getTimeZone() at the time
         * of this call.
         */
        public OrganisationBodyDataBuilder setDeviceTimezone() {
            DateFormats dateFormats = new DateFormats();
            this.deviceTimezone = dateFormats.getTimeZone();
            return this;
        }

        public OrganisationBodyDataBuilder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public OrganisationBodyDataBuilder setLatiTude(String latiTude) {
            this.latiTude = latiTude;
            return this;
        }

        /**
         * Limit and offset are strings, so the caller converts numbers, for example 20 becomes
         * "20".
         */
        public OrganisationBodyDataBuilder setLimit(String limit) {
            this.limit = limit;
            return this;
        }

        public OrganisationBodyDataBuilder setLongiTude(String longiTude) {
            this.longiTude = longiTude;
            return this;
        }

        public OrganisationBodyDataBuilder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public OrganisationBodyDataBuilder setRadius(String radius) {
            this.radius = radius;
            return this;
        }

        public OrganisationBodyDataBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * Stamps DateFormats.currentUTCTimestamp() now, so calling it just before build() keeps
         * the stamp close to the request; calling it twice keeps the later value.
         */
        public OrganisationBodyDataBuilder setRequestTimestamp() {
            DateFormats dateFormats = new DateFormats();
            this.requestTimestamp = dateFormats.currentUTCTimestamp();
            return this;
        }

        public OrganisationBodyDataBuilder setSearchName(String searchName) {
            this.searchName = searchName;
            return this;
        }

        public OrganisationBodyDataBuilder setSearchType(String searchType) {
            this.searchType = searchType;
            return this;
        }

        public OrganisationBodyDataBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public OrganisationBodyDataBuilder setUnit(String unit) {
            this.unit = unit;
            return this;
        }

        /**
         * Kept apart from the device country, so the two may differ within one request.
         */
        public OrganisationBodyDataBuilder setUserCountryShortName(String userCountryShortName) {
            this.userCountryShortName = userCountryShortName;
            return this;
        }

        /**
         * As with the other setters, passing null clears a value set earlier.
         */
        public OrganisationBodyDataBuilder setZip(String zip) {
            this.zip = zip;
            return this;
        }
    }

}
