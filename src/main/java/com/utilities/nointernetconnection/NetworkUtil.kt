/*
 * Maps the active network reported by ConnectivityManager to a private int code (wifi, mobile or
 * not connected). It then turns that code into a localized label from StringIds2 resources.
 * NetworkChangeReceiver compares this label, not the code, against the not-connected string. The
 * class also builds an IntentFilter for the connectivity-change broadcast.
 */
package com.utilities.nointernetconnection

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.resources2.StringIds2

class NetworkUtil {
    companion object {

        /**
         * These private codes are separate from the ConnectivityManager TYPE_* values they are
         * mapped from.
         */
        private const val TYPE_WIFI = 1

        private const val TYPE_MOBILE = 2

        private const val TYPE_NOT_CONNECTED = 0

        private fun getConnectivityStatus(context: Context): Int {
            val cm = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, which yields
            // TYPE_NOT_CONNECTED.
            val activeNetwork = cm.activeNetworkInfo
            return if (activeNetwork != null) {
                // Any other transport type, for example ethernet, is also reported as not
                // connected (code 0).
                when (activeNetwork.type) {
                    ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
                    ConnectivityManager.TYPE_MOBILE -> TYPE_MOBILE
                    else -> TYPE_NOT_CONNECTED
                }
            } else TYPE_NOT_CONNECTED
        }

        fun getConnectivityStatusString(context: Context): String? {
            val conn =
                getConnectivityStatus(
                    context
                )
            var status: String? = null
            // getConnectivityStatus yields only 0, 1 or 2, so one of the three labels is returned.
            status = when (conn) {
                TYPE_WIFI ->
                    context.resources.getString(StringIds2.wifiConnected)
                TYPE_MOBILE ->
                    context.resources.getString(StringIds2.mobileConnected)
                TYPE_NOT_CONNECTED ->
                    context.resources.getString(StringIds2.notConnected)
                else -> null
            }
            return status
        }
    }

    //Filtering incoming intents
    fun getIntentFilterForNotConnection(): IntentFilter {
        // This is an instance method, so unlike the companion helpers callers need a NetworkUtil
        // object.
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        return filter
    }
}
