/*
 * Supplies the device fields that each request body extending this class sends: model, maker and
 * OS version from Build, a device id looked up with the given context, a rooted flag from
 * Constants, and a fixed app value. All are set once at construction, and Gson writes them under
 * the hyphenated keys.
 */
package com.network

import android.content.Context
import android.os.Build
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.utilities.Constants
import com.utilities.DeviceID

abstract class RequestBaseParam(context: Context) {
    @SerializedName("device-model")
    @Expose
    var deviceModel: String? = Build.MODEL

    @SerializedName("device-id")
    @Expose
    var deviceId: String? = DeviceID().getDeviceId(context)

    @SerializedName("device-make")
    @Expose
    var deviceMake: String? = Build.MANUFACTURER

    @SerializedName("device-os-version")
    @Expose
    var deviceOsVersion: String? = Build.VERSION.RELEASE

    @SerializedName("device-rooted")
    @Expose
    private var isDeviceRooted: Boolean? = Constants.IS_DEVICE_ROOTED

    @SerializedName("app")
    @Expose
    private val app = "alumniid123"
}
