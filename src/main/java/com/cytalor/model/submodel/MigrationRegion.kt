/*
 * Holds a source and target pair nested in MigrationInfo as migrated-region; either may be null.
 */
package com.cytalor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MigrationRegion {

    @Expose
    @SerializedName("source")
    var mSource: String?= null

    @Expose
    @SerializedName("target")
    var mTarget: String?= null
}
