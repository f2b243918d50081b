/*
 * Holds one user's profile as Gson reads it from the hyphenated JSON keys and writes it through
 * plain getters and setters. Every field is a String except the alternate emails, which are a
 * list. That list has two overloads named setAlternateEmailsListInString: the one without
 * arguments returns it as JSON text, the one taking text rebuilds it. Writing with the first and
 * reading with the second gives back an equal list, except that null comes back as an empty list.
 */
package com.telsanor.model.submodel;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The user profile of the v02 replies (sync-user-data, update-user) and of the local user row.
 * The alternate emails are kept in the database as one JSON text.
 */
public class User {
    /**
     * The full name is stored apart from first and last name; nothing here builds one from the
     * others, so each must be set on its own.
     */
    @SerializedName("full-name")
    @Expose
    private String fullName;

    @SerializedName("first-name")
    @Expose
    private String firstName;

    @SerializedName("last-name")
    @Expose
    private String lastName;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * The date of birth is kept as the text received; no date parsing happens here.
     */
    @SerializedName("dob")
    @Expose
    private String dob;

    @SerializedName("street")
    @Expose
    private String street;

    @SerializedName("city")
    @Expose
    private String city;

    @SerializedName("zip")
    @Expose
    private String zip;

    @SerializedName("state")
    @Expose
    private String state;

    @SerializedName("country")
    @Expose
    private String country;

    @SerializedName("photo")
    @Expose
    private String photo;

    @SerializedName("thumb")
    @Expose
    private String thumb;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * The phone's country code is held apart from the address country, so the two can differ.
     */
    @SerializedName("country-shortname")
    @Expose
    private String countryShortname;

    @SerializedName("phone-country-shortname")
    @Expose
    private String phoneCountryShortname;

    @SerializedName("user-token")
    @Expose
    private String userToken;

    @SerializedName("region")
    @Expose
    private String region;

    /**
     * Stays null when the reply lacks the key and no setter has run.
     */
    @SerializedName("alternate-emails")
    @Expose
    private List<String> alternateEmailsList;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountryShortname() {
        return countryShortname;
    }

    public void setCountryShortname(String countryShortname) {
        this.countryShortname = countryShortname;
    }

    public String getPhoneCountryShortname() {
        return phoneCountryShortname;
    }

    public void setPhoneCountryShortname(String phoneCountryShortname) {
        this.phoneCountryShortname = phoneCountryShortname;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this profile.
     */
    public List<String> getAlternateEmailsList() {
        return alternateEmailsList;
    }

    public void setAlternateEmailsList(List<String> alternateEmailsList) {
        // Copies the given list, so later changes to the caller's list do not reach this profile;
        // null stays null.
        this.alternateEmailsList = alternateEmailsList == null ? null : new ArrayList<>(alternateEmailsList);
    }

    /** The alternate emails as the JSON text the database keeps. */
    public String setAlternateEmailsListInString() {
        // Null is written as an empty JSON array, so the text is always an array: a list of "a"
        // and "b" gives ["a","b"].
        return new Gson().toJson(alternateEmailsList == null ? new ArrayList<String>() : alternateEmailsList);
    }

    /** Reads the alternate emails back from the JSON text of the database. */
    public void setAlternateEmailsListInString(String json) {
        // Null or empty text gives an empty list rather than null; other text must be a JSON array
        // of strings, or Gson's parse error reaches the caller. The TypeToken keeps the element
        // type String, which a plain class literal would lose.
        this.alternateEmailsList = json == null || json.isEmpty() ? new ArrayList<>() : new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }
}
