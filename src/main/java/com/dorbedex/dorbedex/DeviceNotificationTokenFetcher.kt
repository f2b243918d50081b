/*
 * Callable that returns the stored notification token, so the preference read can run on an
 * executor and be collected through a Future.
 */
package com.dorbedex.dorbedex

import java.util.concurrent.Callable

/** Reads the device notification token from preferences. */
class DeviceNotificationTokenFetcher(private val activity : DashboardNativeActivity) : Callable<String?> {
    override fun call() : String? {
        return DashboardNativeActivity.getPreferences(activity).getString2(activity, "DEVICE_NOTIFICATION_TOKEN")
    }
}
