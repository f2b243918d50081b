/*
 * App-level flags parsed from JSON: force-update defaults to false, native and show-ratings are
 * nullable false-defaulted flags, and update-notification is left untyped as Any.
 */
package com.telsanor.model.submodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class App {

    @SerializedName("force-update")
    @Expose
    var forceUpdate: Boolean = false

    @SerializedName("update-notification")
    @Expose
    var updateNotification: Any? = null

    @SerializedName("native")
    @Expose
    var native: Boolean? = false

    @SerializedName("show-ratings")
    @Expose
    var showRatings: Boolean? = false
}
