/*
 * Callable that returns the stored device token; each call rereads preferences, so the result is
 * current when it runs.
 */
package com.dorbedex.dorbedex

import java.util.concurrent.Callable

/** Reads the device token from preferences. */
class DeviceTokenFetcher(private val activity : DashboardNativeActivity) : Callable<String?> {
    override fun call() : String? {
        return DashboardNativeActivity.getPreferences(activity).getString2(activity, "DEVICE_TOKEN")
    }
}
