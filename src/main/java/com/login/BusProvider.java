package com.login;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's one event bus (Otto). Network clients post their results on it; screens register
 * for them with @Subscribe.
 */
public final class BusProvider {
    /**
     * ThreadEnforcer.ANY allows posting and registering from any thread. A subscriber then runs on
     * the poster's thread and must switch to the main thread before touching views.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }

    /**
     * Returns the same instance as getBus.
     */
    public static Bus getInstance() {
        return BUS;
    }
}
