/*
 * Holds a user's first and last name, gender, date of birth, country and photo as strings. The
 * nested UserAuthenticationDataBuilder assembles these values, and build() copies them into a new
 * object. The class has no base class and no Context. AuthenticateBodyData carries it under its
 * user key, so Gson writes these fields as a nested JSON object with hyphenated keys.
 */
package com.login.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Getters only, and the constructor is private, so instances come from
 * UserAuthenticationDataBuilder.build() and their values stay fixed after construction.
 */
public class UserAuthenticationData {
    @Expose
    @SerializedName("first-name")
    private String firstName;

    @Expose
    @SerializedName("last-name")
    private String lastName;

    @Expose
    @SerializedName("gender")
    private String gender;

    /**
     * A plain string: the format of dob is not parsed or checked here, so whatever the caller sets
     * is sent unchanged.
     */
    @Expose
    @SerializedName("dob")
    private String dob;

    @Expose
    @SerializedName("country")
    private String country;


    /**
     * Sent under photo as a string, with no check on its content or length.
     */
    @Expose
    @SerializedName("photo")
    private String photo;

    public String getFirstName(){
        return firstName;
    }

    public String getLastName(){
        return lastName;
    }
    public String getGender(){
        return gender;
    }

    public String getDob(){
        return dob;
    }

    public String getCountry(){
        return country;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Copies the six values from the builder; unset ones stay null, and with Gson's default
     * settings null fields are dropped from the nested object.
     */
    private UserAuthenticationData(UserAuthenticationDataBuilder userAuthenticationDataBuilder) {
        this.firstName = UserAuthenticationDataBuilder.getFirstName(userAuthenticationDataBuilder);
        this.lastName = UserAuthenticationDataBuilder.getLastName(userAuthenticationDataBuilder);
        this.gender = UserAuthenticationDataBuilder.getGender(userAuthenticationDataBuilder);
        this.dob = UserAuthenticationDataBuilder.getDob(userAuthenticationDataBuilder);
        this.country = UserAuthenticationDataBuilder.getCountry(userAuthenticationDataBuilder);
        this.photo = UserAuthenticationDataBuilder.getPhoto(userAuthenticationDataBuilder);
    }

    /**
     * Mutable builder with chaining setters; it keeps its values after build(), so it can be
     * adjusted and built again.
     */
    public static class UserAuthenticationDataBuilder {

        @Expose
        @SerializedName("first-name")
        private String firstName;

        @Expose
        @SerializedName("last-name")
        private String lastName;

        @Expose
        @SerializedName("gender")
        private String gender;

        @Expose
        @SerializedName("dob")
        private String dob;

        @Expose
        @SerializedName("country")
        private String country;

        @Expose
        @SerializedName("photo")
        private String photo;

        public UserAuthenticationDataBuilder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }
        public UserAuthenticationDataBuilder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }
        public UserAuthenticationDataBuilder setGender(String gender){
            this.gender = gender;
            return this;
        }
        public UserAuthenticationDataBuilder setDob(String dob){
            this.dob = dob;
            return this;
        }
        public UserAuthenticationDataBuilder setCountry(String country){
            this.country = country;
            return this;
        }

        public UserAuthenticationDataBuilder setPhoto(String photo) {
            this.photo = photo;
            return this;
        }



        /**
         * Returns a new object on each call, so objects from earlier calls are not affected by
         * later setter calls.
         */
        public UserAuthenticationData build(){
            return new UserAuthenticationData(this);
        }

        /**
         * Static accessors taking the builder as an argument, read only by the outer constructor.
         */
        static String getFirstName(UserAuthenticationDataBuilder userAuthenticationDataBuilder){
            return userAuthenticationDataBuilder.firstName;
        }

        static String getLastName(UserAuthenticationDataBuilder userAuthenticationDataBuilder){
            return userAuthenticationDataBuilder.lastName;
        }

        static String getGender(UserAuthenticationDataBuilder userAuthenticationDataBuilder){
            return userAuthenticationDataBuilder.gender;
        }

        static String getDob(UserAuthenticationDataBuilder userAuthenticationDataBuilder){
            return userAuthenticationDataBuilder.dob;
        }

        static String getCountry(UserAuthenticationDataBuilder userAuthenticationDataBuilder){
            return userAuthenticationDataBuilder.country;
        }

        static String getPhoto(UserAuthenticationDataBuilder userAuthenticationDataBuilder) {return userAuthenticationDataBuilder.photo;}
    }
}
