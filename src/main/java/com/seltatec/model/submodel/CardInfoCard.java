/*
 * Holds one card's details as decoded from JSON by Gson, with keys given by each field's
 * @SerializedName, and lets the card travel between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel must handle the fields in the same order, because a Parcel carries
 * no field names; the CREATOR rebuilds a card through that constructor. Nested Support, CardDesign
 * and CardFields values are parceled through their own Parcelable implementations, and the
 * three-state cardEditable flag is packed into a single byte.
 */
package com.seltatec.model.submodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.telsanor.model.submodel.CardDesign;
import com.telsanor.model.submodel.CardFields;
import com.telsanor.model.submodel.Support;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CardInfoCard implements Parcelable {
    @Expose
    @SerializedName("api-token")
    private String apiToken;

    @Expose
    @SerializedName("card-name")
    private String cardName;

    @Expose
    @SerializedName("card-template-id")
    private String cardTemplateId;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("organization")
    private String organization;

    @Expose
    @SerializedName("support")
    private Support support;

    @Expose
    @SerializedName("card-title")
    private String cardTitle;

    @Expose
    @SerializedName("card-id")
    private String cardId;

    @Expose
    @SerializedName("card-url")
    private String cardUrl;

    @Expose
    @SerializedName("card-credential")
    private String cardCredential;

    @Expose
    @SerializedName("card-feedback-url")
    private String cardFeedbackUrl;

    @Expose
    @SerializedName("card-terms-url")
    private String cardTermsUrl;

    @Expose
    @SerializedName("card-tnc-url")
    private String cardTncUrl;

    @Expose
    @SerializedName("barcode-image-url")
    private String barcodeImageUrl;

    @Expose
    @SerializedName("barcode-type")
    private String barcodeType;

    @Expose
    @SerializedName("fields")
    private ArrayList<CardFields> fields;

    @Expose
    @SerializedName("authentication-fields")
    private ArrayList<CardFields> authenticationFields;

    /**
     * Boxed so that a card whose JSON lacks the key keeps null here, distinct from an explicit
     * false; parceling preserves all three states.
     */
    @Expose
    @SerializedName("card-editable")
    private Boolean cardEditable;

    @Expose
    @SerializedName("issuance-type")
    private String issuanceType;

    @Expose
    @SerializedName("card-design")
    private CardDesign cardDesign;

    /**
     * A list of contacts alongside the single support entry above; both use the Support type and
     * are parceled separately.
     */
    @Expose
    @SerializedName("contacts")
    private ArrayList<Support> contactList;


    /**
     * Reads values in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read onto the wrong data.
     */
    protected CardInfoCard(Parcel in) {
        apiToken = in.readString();
        cardName = in.readString();
        cardTemplateId = in.readString();
        type = in.readString();
        organization = in.readString();
        // The class loader of Support is passed so the nested Parcelable can be resolved; a null
        // written by writeParcelable comes back as null.
        support = in.readParcelable(Support.class.getClassLoader());
        cardTitle = in.readString();
        cardId = in.readString();
        cardUrl = in.readString();
        cardCredential = in.readString();
        cardFeedbackUrl = in.readString();
        cardTermsUrl = in.readString();
        cardTncUrl = in.readString();
        barcodeImageUrl = in.readString();
        barcodeType = in.readString();
        // A list written as null by writeTypedList reads back as null, not as an empty list, so
        // fields and authenticationFields keep that distinction.
        fields = in.createTypedArrayList(CardFields.CREATOR);
        authenticationFields = in.createTypedArrayList(CardFields.CREATOR);
        // Decodes the byte written by writeToParcel: 0 gives null, 1 gives true, and any other
        // value gives false; for example a stored false was written as 2, which is not 0 and not
        // 1, so it reads back as Boolean.FALSE.
        byte tmpCardEditable = in.readByte();
        cardEditable = tmpCardEditable == 0 ? null : tmpCardEditable == 1;
        issuanceType = in.readString();
        cardDesign = in.readParcelable(CardDesign.class.getClassLoader());
        contactList = in.createTypedArrayList(Support.CREATOR);
    }

    /**
     * Android looks up this public static field by name to unparcel a card; newArray only
     * allocates the array, leaving every slot null.
     */
    public static final Creator<CardInfoCard> CREATOR = new Creator<CardInfoCard>() {
        @Override
        public CardInfoCard createFromParcel(Parcel in) {
            return new CardInfoCard(in);
        }

        @Override
        public CardInfoCard[] newArray(int size) {
            return new CardInfoCard[size];
        }
    };

    public String getApiToken() {
        return apiToken;
    }

    public ArrayList<CardFields> getAuthenticationFields() {
        return authenticationFields;
    }

    public String getBarcodeImageUrl() {
        return barcodeImageUrl;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public String getCardCredential() {
        return cardCredential;
    }

    public CardDesign getCardDesign() {
        return cardDesign;
    }

    /**
     * Never returns null, so callers may unbox the result directly, while the stored field may
     * still be null.
     */
    public Boolean getCardEditable() {
        // a missing value counts as editable
        return cardEditable == null ? Boolean.TRUE : cardEditable;
    }

    public String getCardFeedbackUrl() {
        return cardFeedbackUrl;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public String getCardTemplateId() {
        return cardTemplateId;
    }

    public String getCardTermsUrl() {
        return cardTermsUrl;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardTncUrl() {
        return cardTncUrl;
    }

    public String getCardUrl() {
        return cardUrl;
    }

    /**
     * Returns the held list itself, so a caller that edits it changes this card's contacts.
     */
    public ArrayList<Support> getContactList() {
        return contactList;
    }

    public ArrayList<CardFields> getFields() {
        return fields;
    }

    public String getIssuanceType() {
        return issuanceType;
    }

    public String getOrganization() {
        return organization;
    }

    public Support getSupport() {
        return support;
    }

    public String getType() {
        return type;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setAuthenticationFields(ArrayList<CardFields> authenticationFields) {
        this.authenticationFields = authenticationFields;
    }

    public void setBarcodeImageUrl(String barcodeImageUrl) {
        this.barcodeImageUrl = barcodeImageUrl;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setCardCredential(String cardCredential) {
        this.cardCredential = cardCredential;
    }

    public void setCardDesign(CardDesign cardDesign) {
        this.cardDesign = cardDesign;
    }

    /**
     * Accepts null, which puts the card back in the state read from JSON without the key: the
     * getter then reports true and the parcel byte is 0.
     */
    public void setCardEditable(Boolean cardEditable) {
        this.cardEditable = cardEditable;
    }

    public void setCardFeedbackUrl(String cardFeedbackUrl) {
        this.cardFeedbackUrl = cardFeedbackUrl;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardTemplateId(String cardTemplateId) {
        this.cardTemplateId = cardTemplateId;
    }

    public void setCardTermsUrl(String cardTermsUrl) {
        this.cardTermsUrl = cardTermsUrl;
    }

    public void setCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public void setCardTncUrl(String cardTncUrl) {
        this.cardTncUrl = cardTncUrl;
    }

    public void setCardUrl(String cardUrl) {
        this.cardUrl = cardUrl;
    }

    public void setContactList(ArrayList<Support> contactList) {
        this.contactList = contactList;
    }

    public void setFields(ArrayList<CardFields> fields) {
        this.fields = fields;
    }

    public void setIssuanceType(String issuanceType) {
        this.issuanceType = issuanceType;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setSupport(Support support) {
        this.support = support;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Zero signals that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags in i are forwarded to the two nested writeParcelable calls; the typed lists are
     * written without them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(apiToken);
        parcel.writeString(cardName);
        parcel.writeString(cardTemplateId);
        parcel.writeString(type);
        parcel.writeString(organization);
        parcel.writeParcelable(support, i);
        parcel.writeString(cardTitle);
        parcel.writeString(cardId);
        parcel.writeString(cardUrl);
        parcel.writeString(cardCredential);
        parcel.writeString(cardFeedbackUrl);
        parcel.writeString(cardTermsUrl);
        parcel.writeString(cardTncUrl);
        parcel.writeString(barcodeImageUrl);
        parcel.writeString(barcodeType);
        parcel.writeTypedList(fields);
        parcel.writeTypedList(authenticationFields);
        // Packs the flag into one byte: null as 0, true as 1, false as 2. The constructor turns 1
        // back into true and anything else non-zero into false.
        parcel.writeByte((byte) (cardEditable == null ? 0 : cardEditable ? 1 : 2));
        parcel.writeString(issuanceType);
        parcel.writeParcelable(cardDesign, i);
        parcel.writeTypedList(contactList);
    }
}
