/*
 * Listens for broadcasts and asks NetworkUtil for the current connection label. It opens
 * NoInternetConnectionActivity only when that label matches the not-connected string, ignoring
 * case.
 */
package com.utilities.nointernetconnection

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.resources2.StringIds2
import com.dorbedex.dorbedex.NoInternetConnectionActivity

class NetworkChangeReceiver : BroadcastReceiver() {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        val status = NetworkUtil.getConnectivityStatusString(context)
        // A null status never equals the resource string, so it falls into the first branch and
        // nothing happens.
        if (!status.equals(
                context.resources.getString(StringIds2.notConnected),
                true
            )
        ) {

        } else {
            val i = Intent(context, NoInternetConnectionActivity::class.java)
            // NEW_TASK is required because the receiver's context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Passes the label to the opened activity under CONNECTION_STATUS.
            i.putExtra("CONNECTION_STATUS", status)
            context.startActivity(i)
        }
    }
}
