/*
 * Callable that returns the stored user token; each call rereads preferences, so the result is
 * current when it runs.
 */
package com.dorbedex.dorbedex

import java.util.concurrent.Callable

/** Reads the user token from preferences. */
class UserTokenFetcher(private val activity : DashboardNativeActivity) : Callable<String?> {
    override fun call() : String? {
        return DashboardNativeActivity.getPreferences(activity).getString2(activity, "USER_TOKEN")
    }
}
