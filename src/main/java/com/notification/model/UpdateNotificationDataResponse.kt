/*
 * Gson target for the reply to a notification update, holding status, message, id and action; each
 * field stays null when its key is missing.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateNotificationDataResponse {
	@SerializedName("status")
	@Expose
	var status: String? = null

	@SerializedName("message")
	@Expose
	var message: String? = null

	@SerializedName("id")
	@Expose
	var id: String? = null

	@SerializedName("action")
	@Expose
	var action: String? = null
}
