/*
 * Registers broadcast receivers through a Context while recording them in a static list shared by
 * every instance. Unregistering goes through the same list, so only receivers it recorded are
 * passed to the platform.
 */
package com.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

public class ReceiverManager {

    private final Context context;
    /**
     * Static, so a receiver registered through one instance is seen as registered by every other
     * instance.
     */
    private static final List<BroadcastReceiver> receivers = new ArrayList<>();
    private ReceiverManager mReceiverManager;

    public ReceiverManager(Context context) {
        this.context = context;
    }


    private boolean isReceiverRegistered(BroadcastReceiver broadcastReceiver) {
        return receivers.contains(broadcastReceiver);
    }

    /**
     * Lazily creates and caches a second manager with the same Context. The cache is per instance,
     * so separate instances each get their own.
     */
    public synchronized ReceiverManager init() {
        if (mReceiverManager == null)
            mReceiverManager = new ReceiverManager(context);
        return mReceiverManager;
    }

    public Intent registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        // A receiver added twice is listed once, matching the platform, which one unregister clears.
        if (!isReceiverRegistered(broadcastReceiver))
            receivers.add(broadcastReceiver);
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unRegisterReceiver(BroadcastReceiver broadcastReceiver) {
        // Skips receivers not in the list, because the platform throws IllegalArgumentException
        // when unregistering one it never registered.
        if (isReceiverRegistered(broadcastReceiver)) {
            receivers.remove(broadcastReceiver);
            context.unregisterReceiver(broadcastReceiver);
        }
    }

}
