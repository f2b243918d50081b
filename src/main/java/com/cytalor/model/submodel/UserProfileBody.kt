/*
 * Builds the nested user object that ProfileBody sends under its user key. A
 * UserProfileBodyBuilder gathers the values, either through chained set* methods or through
 * Unit-returning set*User methods. build() hands the builder to the private UserProfileBody
 * constructor, which copies each value once into a read-only property. Later builder changes do
 * not reach a body already built, and every field may be null.
 */
package com.cytalor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The constructor is private, so UserProfileBodyBuilder.build() is the only way to create one.
 * Each property below is read from the builder at that moment.
 */
class UserProfileBody private constructor(userProfileBodyBuilder: UserProfileBodyBuilder) {
    @Expose
    @SerializedName("first-name")
    val firstName: String? = userProfileBodyBuilder.firstNameUser

    @Expose
    @SerializedName("last-name")
    val lastName: String? = userProfileBodyBuilder.lastNameUser

    @Expose
    @SerializedName("photo")
    val photo: String? = userProfileBodyBuilder.photoUser

    @Expose
    @SerializedName("gender")
    val gender: String? = userProfileBodyBuilder.genderUser

    @Expose
    @SerializedName("dob")
    val dob: String? = userProfileBodyBuilder.dobUser

    @Expose
    @SerializedName("street")
    val street: String? = userProfileBodyBuilder.streetUser

    @Expose
    @SerializedName("city")
    val city: String? = userProfileBodyBuilder.cityUser

    @Expose
    @SerializedName("zip")
    val zip: String? = userProfileBodyBuilder.zipUser

    @Expose
    @SerializedName("state")
    val state: String? = userProfileBodyBuilder.stateUser

    @Expose
    @SerializedName("country")
    val country: String? = userProfileBodyBuilder.countryUser

    /**
     * phoneNo is private with no getter, so Kotlin callers cannot read the phone number from a
     * built body. Gson still writes it under phone, because it reads fields by reflection.
     */
    @Expose
    @SerializedName("phone")
    private val phoneNo: String? = userProfileBodyBuilder.phoneNumber

    /**
     * token and source share key names with ProfileBody's own token and source, but they sit one
     * level deeper, inside the user object.
     */
    @Expose
    @SerializedName("token")
    val token: String? = userProfileBodyBuilder.tokenUser

    @Expose
    @SerializedName("source")
    val source: String? = userProfileBodyBuilder.sourceUser


    /**
     * Each property has a private setter, so values enter only through the two method families
     * below. Both families write the same fields, so the last call before build() wins, e.g.
     * setCity("A") then setCityUser("B") leaves cityUser as "B".
     */
    class UserProfileBodyBuilder {

        @Expose
        @SerializedName("first-name")
        var firstNameUser: String? = null
            private set
        @Expose
        @SerializedName("last-name")
        var lastNameUser: String? = null
            private set
        @Expose
        @SerializedName("photo")
        var photoUser: String? = null
            private set
        @Expose
        @SerializedName("gender")
        var genderUser: String? = null
            private set
        @Expose
        @SerializedName("dob")
        var dobUser: String? = null
            private set
        @Expose
        @SerializedName("street")
        var streetUser: String? = null
            private set
        @Expose
        @SerializedName("city")
        var cityUser: String? = null
            private set
        @Expose
        @SerializedName("zip")
        var zipUser: String? = null
            private set
        @Expose
        @SerializedName("state")
        var stateUser: String? = null
            private set
        @Expose
        @SerializedName("country")
        var countryUser: String? = null
            private set
        @Expose
        @SerializedName("phone")
        var phoneNumber: String? = null
            private set
        @Expose
        @SerializedName("token")
        var tokenUser: String? = null
            private set
        @Expose
        @SerializedName("source")
        var sourceUser: String? = null
            private set

        /**
         * These are the fluent setters, and each returns this so calls can be chained, e.g.
         * UserProfileBodyBuilder().setFirstName(f).setCity(c).build().
         */
        fun setFirstName(firstName: String?): UserProfileBodyBuilder =
            this.apply { this.firstNameUser = firstName }

        fun setLastName(lastName: String?): UserProfileBodyBuilder =
            this.apply { this.lastNameUser = lastName }

        fun setPhoto(photo: String?): UserProfileBodyBuilder =
            this.apply { this.photoUser = photo }

        fun setGender(gender: String?): UserProfileBodyBuilder =
            this.apply { this.genderUser = gender }

        fun setCountry(country: String?): UserProfileBodyBuilder =
            this.apply { this.countryUser = country }

        fun setDob(dob: String?): UserProfileBodyBuilder =
            this.apply { this.dobUser = dob }

        fun setCity(city: String?): UserProfileBodyBuilder =
            this.apply { this.cityUser = city }

        fun setStreet(street: String?): UserProfileBodyBuilder =
            this.apply { this.streetUser = street }

        fun setZip(zip: String?): UserProfileBodyBuilder =
            this.apply { this.zipUser = zip }

        fun setState(state: String?): UserProfileBodyBuilder =
            this.apply { this.stateUser = state }

        /**
         * The parameter is named phoneNo but stored as phoneNumber. It becomes the private phoneNo
         * in the body and the phone key in JSON.
         */
        fun setPhone(phoneNo: String?): UserProfileBodyBuilder =
            this.apply { this.phoneNumber = phoneNo }

        fun setToken(token: String?): UserProfileBodyBuilder =
            this.apply { this.tokenUser = token }

        fun setSource(source: String?): UserProfileBodyBuilder =
            this.apply { this.sourceUser = source }

        /**
         * These are Unit-returning twins of the fluent setters, named after the builder
         * properties, for callers that assign values one statement at a time instead of chaining.
         */
        fun setFirstNameUser(firstNameUser: String?) {
            this.firstNameUser = firstNameUser
        }

        fun setLastNameUser(lastNameUser: String?) {
            this.lastNameUser = lastNameUser
        }

        fun setPhotoUser(photoUser: String?) {
            this.photoUser = photoUser
        }

        fun setGenderUser(genderUser: String?) {
            this.genderUser = genderUser
        }

        fun setDobUser(dobUser: String?) {
            this.dobUser = dobUser
        }

        fun setStreetUser(streetUser: String?) {
            this.streetUser = streetUser
        }

        fun setCityUser(cityUser: String?) {
            this.cityUser = cityUser
        }

        fun setZipUser(zipUser: String?) {
            this.zipUser = zipUser
        }

        fun setStateUser(stateUser: String?) {
            this.stateUser = stateUser
        }

        fun setCountryUser(countryUser: String?) {
            this.countryUser = countryUser
        }

        fun setPhoneNumber(phoneNumber: String?) {
            this.phoneNumber = phoneNumber
        }

        fun setTokenUser(tokenUser: String?) {
            this.tokenUser = tokenUser
        }

        fun setSourceUser(sourceUser: String?) {
            this.sourceUser = sourceUser
        }

        /**
         * This creates a new body on every call, so one builder can yield several snapshots. No
         * value is checked, so an untouched builder yields a body whose fields are all null.
         */
        fun build(): UserProfileBody = UserProfileBody(this)
    }
}
