/*
 * Gson model for version notice flags; updateNotification is typed Any, so it holds whatever Gson
 * builds for an untyped value, such as a map, list, string or number.
 */
package com.notification.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VersionNotification {
	@SerializedName("update-notification")
	@Expose
	var updateNotification: Any? = null

	@SerializedName("force-update")
	@Expose
	var forceUpdate: Boolean? = null
}
