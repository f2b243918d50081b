/*
 * Assembles the JSON request body for a notification update. Callers fill an
 * UpdateNotificationBodyDataBuilder, either with chaining set calls or with assign calls that
 * return nothing, and then call build. Build hands the builder to the private constructor, which
 * passes the builder's context to RequestBaseParam and copies each field value once. Later changes
 * to the builder therefore do not reach a body that is already built. Gson writes the @Expose
 * fields under their hyphenated @SerializedName keys.
 */
package com.notification.model

import android.content.Context
import app.prefs.EncryptedPrefs
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.network.RequestBaseParam
import com.utilities.DateFormats
import com.utilities.Utils

/**
 * Only build can create this object. builder.context!! throws a NullPointerException when no
 * context was set, and this happens before any field is copied.
 */
class UpdateNotificationBodyData private constructor(builder: UpdateNotificationBodyDataBuilder) :
	RequestBaseParam(builder.context!!) {
	@SerializedName("user-token")
	@Expose
	private val userToken: String? = builder.userToken

	@SerializedName("device-token")
	@Expose
	private val deviceToken: String? = builder.deviceToken

	@SerializedName("app-version")
	@Expose
	private val appVersion: String? = builder.appVersion

	@SerializedName("app-type")
	@Expose
	private val appType: String? = builder.appType

	@SerializedName("id")
	@Expose
	private val id: String? = builder.id

	@SerializedName("action")
	@Expose
	private val action: String? = builder.action

	@SerializedName("last-message-time")
	@Expose
	private val lastMessageTime: String? = builder.lastMessageTime

	@SerializedName("timestamp")
	@Expose
	private val timestamp: String? = builder.timestamp

	@SerializedName("device-timezone")
	@Expose
	private val deviceTimezone: String? = builder.deviceTimezone

	@SerializedName("language")
	@Expose
	private val language: String? = builder.language

	@SerializedName("request-timestamp")
	@Expose
	private val requestTimestamp: String? = builder.requestTimestamp

	@SerializedName("message-category")
	@Expose
	private val messageCategory: String? = builder.messageCategory

	/**
	 * Unlike the other fields, this one takes nothing from the builder; it starts null and only
	 * the init block below can change it.
	 */
	@SerializedName("sub-app")
	@Expose
	private var subApp: String? = null

	init {
		if (!Utils.isNull("")) {
			subApp = ""
		}
	}

	/**
	 * Offers two ways to fill each value: set methods return the builder for chaining, and assign
	 * methods return nothing. Both forms write the same property, so the last call wins.
	 */
	class UpdateNotificationBodyDataBuilder {
		@SerializedName("user-token")
		@Expose
		var userToken: String? = null
			private set

		@SerializedName("device-token")
		@Expose
		var deviceToken: String? = null
			private set

		@SerializedName("app-version")
		@Expose
		var appVersion: String? = null
			private set

		@SerializedName("app-type")
		@Expose
		var appType: String? = null
			private set

		@SerializedName("id")
		@Expose
		var id: String? = null
			private set

		@SerializedName("action")
		@Expose
		var action: String? = null
			private set

		@SerializedName("last-message-time")
		@Expose
		var lastMessageTime: String? = null
			private set

		@SerializedName("timestamp")
		@Expose
		var timestamp: String? = null
			private set

		@SerializedName("device-timezone")
		@Expose
		var deviceTimezone: String? = null
			private set

		@SerializedName("language")
		@Expose
		var language: String? = null
			private set

		@SerializedName("request-timestamp")
		@Expose
		var requestTimestamp: String? = null
			private set

		@SerializedName("message-category")
		@Expose
		var messageCategory: String? = null
			private set

		/**
		 * This is the one builder value that the outer constructor asserts non-null, so it must be
		 * set before build.
		 */
		var context: Context? = null
			private set

		var sharedPreferenceData: EncryptedPrefs? = null
			private set

		fun setUserToken(userToken: String?): UpdateNotificationBodyDataBuilder {
			this.userToken = userToken
			return this
		}

		fun setDeviceToken(deviceToken: String?): UpdateNotificationBodyDataBuilder {
			this.deviceToken = deviceToken
			return this
		}

		fun setAppVersion(appVersion: String?): UpdateNotificationBodyDataBuilder {
			this.appVersion = appVersion
			return this
		}

		fun setAppType(appType: String?): UpdateNotificationBodyDataBuilder {
			this.appType = appType
			return this
		}

		fun setId(id: String?): UpdateNotificationBodyDataBuilder {
			this.id = id
			return this
		}

		fun setAction(action: String?): UpdateNotificationBodyDataBuilder {
			this.action = action
			return this
		}

		fun setLastMessageTime(lastMessageTime: String?): UpdateNotificationBodyDataBuilder {
			this.lastMessageTime = lastMessageTime
			return this
		}

		fun setTimestamp(timestamp: String?): UpdateNotificationBodyDataBuilder {
			this.timestamp = timestamp
			return this
		}

		fun setContext(context: Context?): UpdateNotificationBodyDataBuilder {
			this.context = context
			return this
		}

		fun setSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?): UpdateNotificationBodyDataBuilder {
			this.sharedPreferenceData = sharedPreferenceData
			return this
		}

		/**
		 * Fills the zone from a new DateFormats at call time, replacing any value given earlier
		 * through the String overload below.
		 */
		fun setDeviceTimezone(): UpdateNotificationBodyDataBuilder {
			deviceTimezone = DateFormats().timeZone
			return this
		}

		/**
		 * Takes a non-null String, while assignLanguage also accepts null.
		 */
		fun setLanguage(language: String): UpdateNotificationBodyDataBuilder {
			this.language = language
			return this
		}

		/**
		 * Records the current UTC time when this method is called, not when build runs, so a
		 * builder that is built later sends the earlier time.
		 */
		fun setRequestTimestamp(): UpdateNotificationBodyDataBuilder {
			requestTimestamp = DateFormats().currentUTCTimestamp()
			return this
		}

		/**
		 * Takes a non-null String, while assignMessageCategory also accepts null.
		 */
		fun setMessageCategory(messageCategory: String): UpdateNotificationBodyDataBuilder {
			this.messageCategory = messageCategory
			return this
		}

		fun assignUserToken(userToken: String?) {
			this.userToken = userToken
		}

		fun assignDeviceToken(deviceToken: String?) {
			this.deviceToken = deviceToken
		}

		fun assignAppVersion(appVersion: String?) {
			this.appVersion = appVersion
		}

		fun assignAppType(appType: String?) {
			this.appType = appType
		}

		fun assignId(id: String?) {
			this.id = id
		}

		fun assignAction(action: String?) {
			this.action = action
		}

		fun assignLastMessageTime(lastMessageTime: String?) {
			this.lastMessageTime = lastMessageTime
		}

		fun assignTimestamp(timestamp: String?) {
			this.timestamp = timestamp
		}

		fun assignContext(context: Context?) {
			this.context = context
		}

		/**
		 * Shares its name with the chaining setDeviceTimezone but takes the value directly and
		 * returns Unit, so it cannot be chained.
		 */
		fun setDeviceTimezone(deviceTimezone: String?) {
			this.deviceTimezone = deviceTimezone
		}

		fun assignLanguage(language: String?) {
			this.language = language
		}

		/**
		 * Stores the given value instead of reading the clock, and returns Unit, so it cannot be
		 * chained.
		 */
		fun setRequestTimestamp(requestTimestamp: String?) {
			this.requestTimestamp = requestTimestamp
		}

		fun assignMessageCategory(messageCategory: String?) {
			this.messageCategory = messageCategory
		}

		fun assignSharedPreferenceData(sharedPreferenceData: EncryptedPrefs?) {
			this.sharedPreferenceData = sharedPreferenceData
		}

		/**
		 * Each call makes a new object from the builder's current values, so one builder can
		 * produce several bodies.
		 */
		fun build(): UpdateNotificationBodyData {
			return UpdateNotificationBodyData(this)
		}
	}
}
