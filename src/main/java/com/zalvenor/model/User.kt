/*
 * Decoded user entry holding an email and a raw registered-at string.
 */
package com.zalvenor.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class User {

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("registered-at")
    @Expose
    var registeredAt: String? = null

}
