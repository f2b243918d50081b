/*
 * Gson model for one organisation card, holding its names, support contacts, form fields, terms
 * and SSO settings, and able to pass between Android components as a Parcelable. The parcel
 * constructor and writeToParcel are a pair that must read and write the same fields in the same
 * order. The installation field is in neither, so a card rebuilt from a parcel has a null
 * installation. Cards sort by card name through compareTo.
 */
package com.zenmedex.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsanor.model.submodel.CardFields;
import com.telsanor.model.submodel.CardMedia;
import com.telsanor.model.submodel.Support;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrgCard implements Parcelable, Comparable<OrgCard> {
    /**
     * Used by the Android framework to rebuild cards, delegating to the protected parcel
     * constructor.
     */
    public static final Creator<OrgCard> CREATOR = new Creator<OrgCard>() {
        @Override
        public OrgCard createFromParcel(Parcel in) {
            return new OrgCard(in);
        }

        @Override
        public OrgCard[] newArray(int size) {
            return new OrgCard[size];
        }
    };
    /**
     * Filled only by Gson; it is not parcelled, so it is lost when a card passes through a Parcel.
     */
    @SerializedName("installation")
    @Expose
    private Installation installation;
    @SerializedName("card-name")
    @Expose
    private String cardName;
    @SerializedName("card-template-id")
    @Expose
    private String cardTemplateId;
    @SerializedName("card-title")
    @Expose
    private String cardTitle;
    @SerializedName("support")
    @Expose
    private Support support;
    @SerializedName("contacts")
    @Expose
    private ArrayList<Support> contactList;
    @SerializedName("requires-validation")
    @Expose
    private Boolean requiresValidation;
    @SerializedName("terms-conditions")
    @Expose
    private String termsConditions;
    @SerializedName("fields")
    @Expose
    private ArrayList<CardFields> fields;
    @SerializedName("authentication-fields")
    @Expose
    private ArrayList<CardFields> authenticationFields;
    @SerializedName("issuance-type")
    @Expose
    private String issuanceType;

    /**
     * Held as a string, not a Boolean, and parcelled with writeString.
     */
    @SerializedName("force-sso")
    @Expose
    private String forceSso;

    @SerializedName("card-media")
    @Expose
    private CardMedia cardMedia;
    @SerializedName("sso-settings")
    @Expose
    private SsoSettings ssoSettings;

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field needs its read and
     * its write at the same position on both sides, or every later field is misread.
     */
    protected OrgCard(Parcel in) {
        cardName = in.readString();
        cardTemplateId = in.readString();
        cardTitle = in.readString();
        // The class loader lets the framework instantiate the Support class named in the parcel; a
        // null written by writeParcelable comes back as null.
        support = in.readParcelable(Support.class.getClassLoader());
        // A contact list written as null comes back null here, unlike fields and
        // authenticationFields below.
        contactList = in.createTypedArrayList(Support.CREATOR);
        // 0 = null, 1 = true, 2 = false
        byte tmpRequiresValidation = in.readByte();
        requiresValidation = tmpRequiresValidation == 0 ? null : tmpRequiresValidation == 1;
        termsConditions = in.readString();
        fields = in.createTypedArrayList(CardFields.CREATOR);
        // A null list is written so that createTypedArrayList returns null; this replaces it, so
        // on a card rebuilt from a parcel fields is never null, even if the sender's was.
        if (fields == null) {
            fields = new ArrayList<>();
        }
        authenticationFields = in.createTypedArrayList(CardFields.CREATOR);
        if (authenticationFields == null) {
            authenticationFields = new ArrayList<>();
        }
        issuanceType = in.readString();
        forceSso = in.readString();
        cardMedia = in.readParcelable(CardMedia.class.getClassLoader());
        // Last read, matching the last write; any field appended later must follow this on both
        // sides.
        ssoSettings = in.readParcelable(SsoSettings.class.getClassLoader());
    }

    /**
     * Orders cards by card name using String.compareTo, which compares UTF-16 codes
     * case-sensitively: "Zeta" sorts before "alpha" because 'Z' (90) is less than 'a' (97). Both
     * cards need a non-null card name, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(OrgCard comparestu) {
        return this.getCardName().compareTo(comparestu.getCardName());
    }


    /**
     * Zero because none of the parcelled values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public ArrayList<CardFields> getAuthenticationFields() {
        return authenticationFields;
    }

    public CardMedia getCardMedia() {
        return cardMedia;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardTemplateId() {
        return cardTemplateId;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    /**
     * Returns the live list, so changes made by the caller alter this card.
     */
    public ArrayList<Support> getContactList() {
        return contactList;
    }

    /**
     * May be null on a card built by Gson when the key is absent, but not on one rebuilt from a
     * parcel.
     */
    public ArrayList<CardFields> getFields() {
        return fields;
    }

    public String getForceSso() {
        return forceSso;
    }

    public Installation getInstallation() {
        return installation;
    }

    public String getIssuanceType() {
        return issuanceType;
    }

    public Boolean getRequiresValidation() {
        return requiresValidation;
    }

    public SsoSettings getSsoSettings() {
        return ssoSettings;
    }

    public Support getSupport() {
        return support;
    }

    public String getTermsConditions() {
        return termsConditions;
    }

    public void setAuthenticationFields(ArrayList<CardFields> authenticationFields) {
        this.authenticationFields = authenticationFields;
    }

    public void setCardMedia(CardMedia cardMedia) {
        this.cardMedia = cardMedia;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardTemplateId(String cardTemplateId) {
        this.cardTemplateId = cardTemplateId;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setContactList(ArrayList<Support> contactList) {
        this.contactList = contactList;
    }

    public void setFields(ArrayList<CardFields> fields) {
        this.fields = fields;
    }

    public void setForceSso(String forceSso) {
        this.forceSso = forceSso;
    }

    public void setInstallation(Installation installation) {
        this.installation = installation;
    }

    public void setIssuanceType(String issuanceType) {
        this.issuanceType = issuanceType;
    }

    public void setRequiresValidation(Boolean requiresValidation) {
        this.requiresValidation = requiresValidation;
    }

    public void setSsoSettings(SsoSettings ssoSettings) {
        this.ssoSettings = ssoSettings;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    public void setTermsConditions(String termsConditions) {
        this.termsConditions = termsConditions;
    }

    /**
     * Writes fields in the order the parcel constructor reads them; flags are passed on to the
     * nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardName);
        dest.writeString(cardTemplateId);
        dest.writeString(cardTitle);
        dest.writeParcelable(support, flags);
        dest.writeTypedList(contactList);
        // Three-state encoding so null survives the trip: null writes 0, true writes 1, false
        // writes 2; the constructor maps 0 back to null and any other byte to whether it equals 1.
        dest.writeByte((byte) (requiresValidation == null ? 0 : requiresValidation ? 1 : 2));
        dest.writeString(termsConditions);
        // A null list here is read back by the constructor as an empty list, the same applying to
        // authenticationFields.
        dest.writeTypedList(fields);
        dest.writeTypedList(authenticationFields);
        dest.writeString(issuanceType);
        dest.writeString(forceSso);
        dest.writeParcelable(cardMedia, flags);
        dest.writeParcelable(ssoSettings, flags);
    }

}
