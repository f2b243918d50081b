/*
 * Gson model for a paged organisation list reply. Fields start as an empty string, zero or an
 * empty list, and keep that value when a key is absent, though an explicit JSON null sets the
 * field to null.
 */
package com.zenmedex.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrganisationDataResponse {
	@SerializedName("status")
	@Expose
	@JvmField
	var status: String? = ""

	@SerializedName("error-message")
	@Expose
	@JvmField
	var errorMessage: String? = ""

	@SerializedName("error-code")
	@Expose
	@JvmField
	var errorCode: String? = ""

	@SerializedName("total-found")
	@Expose
	@JvmField
	var totalFound: Int? = 0

	@SerializedName("limit")
	@Expose
	var limit: Int? = 0

	@SerializedName("offset")
	@Expose
	var offset: Int? = 0

	@SerializedName("organizations")
	@Expose
	@JvmField
	var organizations: ArrayList<Organization>? = ArrayList()

}
