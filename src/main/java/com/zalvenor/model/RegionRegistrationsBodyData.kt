/*
 * Builds a Gson-annotated request object carrying region, identifiers, sign-in region, token, app,
 * device, language and timestamp values through the nested RegionRegistrationsBodyDataBuilder.
 * Callers stage values with chainable set* calls or Unit-returning assign* calls, then call
 * build(). build() runs the constructor, which gives the builder's Context to RequestBaseParam and
 * reads each value from the builder once. The init block then fills the inherited deviceId. Unset
 * values remain null, and leaving out the Context makes construction throw.
 */
package com.zalvenor.model

import android.content.Context
import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

/**
 * getContext()!! throws a NullPointerException if the builder never received a Context. The
 * superclass constructor runs before the field initialisers below read the builder.
 */
class RegionRegistrationsBodyData(regionRegistrationsBodyDataBuilder: RegionRegistrationsBodyDataBuilder) :
    RequestBaseParam(regionRegistrationsBodyDataBuilder.getContext()!!) {

    @Expose
    @SerializedName("region")
    private var region: String? = regionRegistrationsBodyDataBuilder.getRegion()

    /**
     * Shares the builder's list instance rather than copying it, so edits to that list before
     * serialisation change what is sent.
     */
    @Expose
    @SerializedName("identifiers")
    private var identifiers: ArrayList<String>? = regionRegistrationsBodyDataBuilder.getIdentifiers()

    @Expose
    @SerializedName("sign-in-region")
    private var signInRegion: String? = regionRegistrationsBodyDataBuilder.getSignInRegion()

    @Expose
    @SerializedName("user-token")
    val userToken: String? = regionRegistrationsBodyDataBuilder.getUserToken()


    @Expose
    @SerializedName("app-type")
    val appType: String? = regionRegistrationsBodyDataBuilder.getAppType()

    @Expose
    @SerializedName("app-version")
    val appVersion: String? = regionRegistrationsBodyDataBuilder.getAppVersion()

    /**
     * Has no builder counterpart; it is null until the init block decides otherwise.
     */
    @Expose
    @SerializedName("sub-app")
    private var subApp: String? = null

    @Expose
    @SerializedName("device-token")
    val deviceToken: String? = regionRegistrationsBodyDataBuilder.getDeviceToken()

    @Expose
    @SerializedName("device-timezone")
    val deviceTimezone: String? = regionRegistrationsBodyDataBuilder.getDeviceTimezone()

    @Expose
    @SerializedName("language")
    val language: String? = regionRegistrationsBodyDataBuilder.getLanguage()

    @Expose
    @SerializedName("timestamp")
    val timestamp: String? = regionRegistrationsBodyDataBuilder.getTimestamp()

    /**
     * Mirrors the other region body builder without limit and offset. Each set* returns this for
     * chaining, while each assign* returns Unit.
     */
    class RegionRegistrationsBodyDataBuilder {

        @Expose
        @SerializedName("region")
        private var region: String? = null

        @Expose
        @SerializedName("identifiers")
        private var identifiers: ArrayList<String>? = null

        @Expose
        @SerializedName("sign-in-region")
        private var signInRegion: String? = null

        private var sharedPreferenceData: EncryptedPrefs? = null

        @Expose
        @SerializedName("user-token")
        private var userToken: String? = null

        @Expose
        @SerializedName("app-type")
        private var appType: String? = null

        @Expose
        @SerializedName("app-version")
        private var appVersion: String? = null

        // Never becomes a field of the built object directly; the init block moves it into the
        // inherited deviceId.
        @Expose
        @SerializedName("device-id")
        private var deviceId: String? = null

        @Expose
        @SerializedName("device-token")
        private var deviceToken: String? = null

        @Expose
        @SerializedName("device-timezone")
        private var deviceTimezone: String? = null

        @Expose
        @SerializedName("language")
        private var language: String? = null

        @Expose
        @SerializedName("timestamp")
        private var timestamp: String? = null
        // Must be non-null by the time build() runs, because the outer constructor dereferences it
        // with !!.
        private var context: Context? = null

        fun getRegion():String ?{
            return region
        }
        // Unlike assignRegion, this accepts only a non-null String. To clear the region, callers
        // must use assignRegion(null).
        fun setRegion(region:String): RegionRegistrationsBodyDataBuilder {
            this.region = region
            return this
        }

        fun getIdentifiers():ArrayList<String> ?{
            return identifiers
        }
        // Skips empty lists and keeps the earlier value. For example, passing an empty list to a
        // fresh builder leaves identifiers null, so Gson omits the key by default.
        // assignIdentifiers stores empty lists and null as given.
        fun setIdentifiers(identifiers:ArrayList<String>): RegionRegistrationsBodyDataBuilder {
            if (identifiers.size != 0) {
                this.identifiers = identifiers
            }
            return this
        }

        fun getSignInRegion():String ?{
            return signInRegion
        }
        fun setSignInRegion(signInRegion:String?): RegionRegistrationsBodyDataBuilder {
            this.signInRegion = signInRegion
            return this
        }

        fun getSharedPreferenceData():EncryptedPrefs ?{
            return sharedPreferenceData
        }
        fun setSharedPreferenceData(sharedPreferenceData:EncryptedPrefs?): RegionRegistrationsBodyDataBuilder {
            this.sharedPreferenceData = sharedPreferenceData
            return this
        }

        fun getUserToken():String ?{
            return userToken
        }
        fun setUserToken(userToken:String?): RegionRegistrationsBodyDataBuilder {
            this.userToken = userToken
            return this
        }

        fun getAppType():String ?{
            return appType
        }
        fun setAppType(appType:String?): RegionRegistrationsBodyDataBuilder {
            this.appType = appType
            return this
        }

        fun getAppVersion():String ?{
            return appVersion
        }
        fun setAppVersion(appVersion:String?): RegionRegistrationsBodyDataBuilder {
            this.appVersion = appVersion
            return this
        }

        fun getDeviceId():String ?{
            return deviceId
        }
        fun setDeviceId(deviceId:String?): RegionRegistrationsBodyDataBuilder {
            this.deviceId = deviceId
            return this
        }

        fun getDeviceToken():String ?{
            return deviceToken
        }
        fun setDeviceToken(deviceToken:String?): RegionRegistrationsBodyDataBuilder {
            this.deviceToken = deviceToken
            return this
        }

        fun getDeviceTimezone():String ?{
            return deviceTimezone
        }
        // Reads the zone from a new DateFormats at the moment of this call. The overload taking a
        // String stores a caller value instead and returns Unit.
        fun setDeviceTimezone(): RegionRegistrationsBodyDataBuilder {
            this.deviceTimezone = DateFormats().getTimeZone()
            return this
        }

        fun getLanguage():String ?{
            return language
        }
        fun setLanguage(language:String): RegionRegistrationsBodyDataBuilder {
            this.language = language
            return this
        }

        fun getTimestamp():String ?{
            return timestamp
        }
        // Captures the current UTC timestamp when this setter runs, not when build() or the
        // request happens.
        fun setTimestamp(): RegionRegistrationsBodyDataBuilder {
            this.timestamp = DateFormats().currentUTCTimestamp()
            return this
        }

        fun getContext():Context ?{
            return context
        }
        fun setContext(context:Context?): RegionRegistrationsBodyDataBuilder {
            this.context = context
            return this
        }

        // assign* methods store any value, including null, and return nothing, so they cannot be
        // chained.
        fun assignRegion(region:String?) {
            this.region = region
        }

        fun assignIdentifiers(identifiers:ArrayList<String> ?){
            this.identifiers = identifiers
        }

        fun assignSignInRegion(signInRegion:String?){
            this.signInRegion = signInRegion
        }

        fun assignSharedPreferenceData(sharedPreferenceData:EncryptedPrefs?){
            this.sharedPreferenceData = sharedPreferenceData
        }

        fun assignUserToken(userToken:String?){
            this.userToken = userToken
        }

        fun assignAppType(appType:String?){
            this.appType = appType
        }

        fun assignAppVersion(appVersion:String?){
            this.appVersion = appVersion
        }

        fun assignDeviceId(deviceId:String?){
            this.deviceId = deviceId
        }

        fun assignDeviceToken(deviceToken:String?){
            this.deviceToken = deviceToken
        }

        // Overload of the no-argument setDeviceTimezone(). It stores the given string as is and
        // returns Unit, ending any chain.
        fun setDeviceTimezone(deviceTimezone:String?){
            this.deviceTimezone = deviceTimezone
        }

        fun assignLanguage(language:String?){
            this.language = language
        }

        // Stores the given timestamp as is, replacing the DateFormats value; it returns Unit.
        fun setTimestamp(timestamp:String?){
            this.timestamp = timestamp
        }

        fun assignContext(context:Context?){
            this.context = context
        }

        // Creates a fresh object on each call. Values already copied into it do not follow later
        // builder changes, except through the shared identifiers list.
        fun build():RegionRegistrationsBodyData{
            return RegionRegistrationsBodyData(this)
        }
    }

    /**
     * Runs after the superclass constructor and all initialisers above, so the builder's deviceId,
     * even null, replaces anything RequestBaseParam set.
     */
    init {
        this.deviceId = regionRegistrationsBodyDataBuilder.getDeviceId()
        // subApp changes only when Utils.isNull returns false for its argument, and it then takes
        // that same literal.
        if(!Utils.isNull("")) subApp = ""
    }
}
