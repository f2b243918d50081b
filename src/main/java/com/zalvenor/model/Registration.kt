/*
 * One decoded registration entry: region, users and migration info. Only this class or Gson
 * reflection can set migrationInfo.
 */
package com.zalvenor.model

import app.regions.MigrationInfo2
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Registration {

    @SerializedName("migration-info")
    @Expose
    var migrationInfo: MigrationInfo2? =
        null
        private set

    @SerializedName("region")
    @Expose
    var region: String? = null

    @SerializedName("users")
    @Expose
    var users: List<User>? = null

}
