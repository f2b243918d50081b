/*
 * Wraps a single MigrationRegion under the migrated-region key for Gson.
 */
package com.cytalor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MigrationInfo {
    @Expose
    @SerializedName("migrated-region")
    var mMigrationRegions: MigrationRegion?= null
}
