/*
 * Holds one organisation's profile as parsed from JSON: identity, address, tags, branding,
 * support, cards, SSO settings and status. Gson fills the fields through their @SerializedName
 * keys. getStringObject and getOrganizationObjectFromString turn an instance into a JSON string
 * and back. The class is also Parcelable, so it can travel in Intents or Bundles, which means
 * writeToParcel and the Parcel constructor must handle fields in the same order. Support, Error
 * and Branding are written as nested Parcelables, and cards go out as a typed list of OrgCard.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsanor.model.submodel.Support;
import com.zenmedex.model.Installation.Error;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.utilities.Utils;

import java.util.ArrayList;

public class Organization implements Parcelable
{
    @Expose
    @SerializedName("account-id")
    private String accountId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("nicknames")
    private String nicknames;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("logo-url")
    private String logoUrl;

    @Expose
    @SerializedName("zip")
    private String zip;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("country")
    private String country;

    @Expose
    @SerializedName("website-url")
    private String websiteUrl;

    @Expose
    @SerializedName("tags")
    private Tags tags;

    @Expose
    @SerializedName("support")
    private Support support;

    @Expose
    @SerializedName("cards")
    private ArrayList<OrgCard> cards;

    @Expose
    @SerializedName("institute-id")
    private String instituteId;

    @Expose
    @SerializedName("institute-email-id")
    private String instituteEmailId;

    @Expose
    @SerializedName("sso-url")
    private String ssoUrl;

    /**
     * Kept as the String it arrives as, so any true or false meaning is left to callers to work
     * out.
     */
    @Expose
    @SerializedName("sso-login-required")
    private String ssoLoginRequired;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("error")
    private Error error;

    @Expose
    @SerializedName("branding")
    private Branding branding;

    @Expose
    @SerializedName("institution-status")
    private String institutionStatus;

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering or adding a field
     * on one side only shifts every later value into the wrong field.
     */
    protected Organization(Parcel in) {
        accountId = in.readString();
        name = in.readString();
        nicknames = in.readString();
        type = in.readString();
        logoUrl = in.readString();
        zip = in.readString();
        state = in.readString();
        city = in.readString();
        country = in.readString();
        websiteUrl = in.readString();
        // The class loader lets the parcel find the nested type's CREATOR, and a null written for
        // this field reads back as null.
        support = in.readParcelable(Support.class.getClassLoader());
        // Returns null when writeTypedList was given a null list; otherwise it rebuilds each entry
        // through OrgCard.CREATOR.
        cards = in.createTypedArrayList(OrgCard.CREATOR);
        instituteId = in.readString();
        instituteEmailId = in.readString();
        ssoUrl = in.readString();
        ssoLoginRequired = in.readString();
        region = in.readString();
        error = in.readParcelable(Error.class.getClassLoader());
        branding = in.readParcelable(Branding.class.getClassLoader());
        institutionStatus = in.readString();
    }

    /**
     * Android calls this static CREATOR to rebuild instances from a Parcel, while newArray only
     * allocates a null-filled array of the requested size.
     */
    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    public String getAccountId() {
        return accountId;
    }

    public Branding getBranding() {
        return branding;
    }

    public ArrayList<OrgCard> getCards() {
        return cards;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public Error getError() {
        return error;
    }

    public String getInstituteEmailId() {
        return instituteEmailId;
    }

    public String getInstituteId() {
        return instituteId;
    }

    public String getInstitutionStatus() {
        return institutionStatus;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getName() {
        return name;
    }

    public String getNicknames() {
        return nicknames;
    }

    public String getRegion() {
        return region;
    }

    public String getSsoLoginRequired() {
        return ssoLoginRequired;
    }

    public String getSsoUrl() {
        return ssoUrl;
    }

    public String getState() {
        return state;
    }

    public Support getSupport() {
        return support;
    }

    public Tags getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getZip() {
        return zip;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setBranding(Branding branding) {
        this.branding = branding;
    }

    public void setCards(ArrayList<OrgCard> cards) {
        this.cards = cards;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setInstituteEmailId(String instituteEmailId) {
        this.instituteEmailId = instituteEmailId;
    }

    public void setInstituteId(String instituteId) {
        this.instituteId = instituteId;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNicknames(String nicknames) {
        this.nicknames = nicknames;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSsoLoginRequired(String ssoLoginRequired) {
        this.ssoLoginRequired = ssoLoginRequired;
    }

    public void setSsoUrl(String ssoUrl) {
        this.ssoUrl = ssoUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    public void setTags(Tags tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getStringObject() {
        return new Gson().toJson(this);
    }

    /**
     * Returns null whenever Utils.isNull(data) is true, so Gson never parses that input; for other
     * input, malformed JSON makes fromJson throw a JsonSyntaxException.
     */
    public static Organization getOrganizationObjectFromString(String data) {
        if (Utils.isNull(data))
            return null;

        return new Gson().fromJson(data, Organization.class);
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed on to each nested Parcelable so it can honour the same write options.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(name);
        dest.writeString(nicknames);
        dest.writeString(type);
        dest.writeString(logoUrl);
        dest.writeString(zip);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(websiteUrl);
        dest.writeParcelable(support, flags);
        // writeTypedList writes the size and then each OrgCard, or writes a -1 marker when the
        // list is null.
        dest.writeTypedList(cards);
        dest.writeString(instituteId);
        dest.writeString(instituteEmailId);
        dest.writeString(ssoUrl);
        dest.writeString(ssoLoginRequired);
        dest.writeString(region);
        dest.writeParcelable(error,flags);
        dest.writeParcelable(branding,flags);
        dest.writeString(institutionStatus);
    }
}
