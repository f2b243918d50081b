package com.dorbedex.dorbedex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.utilities.Utils

/**
 * Registered once by the application, so every activity gets the window flags on creation.
 */
class ActivityWindowCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Called when an activity is created.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // Runs for each activity; DataPrivacyActivity also sets these flags itself.
        Utils.setWindowFlags(activity)
    }

    /**
     * Called when an activity is started.
     */
    override fun onActivityStarted(activity: Activity) {}

    /**
     * Called when an activity is resumed.
     */
    override fun onActivityResumed(activity: Activity) {}

    /**
     * Called when an activity is paused.
     */
    override fun onActivityPaused(activity: Activity) {}

    /**
     * Called when an activity is stopped.
     */
    override fun onActivityStopped(activity: Activity) {}

    /**
     * Called when an activity saves its instance state.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Called when an activity is destroyed.
     */
    override fun onActivityDestroyed(activity: Activity) {}
}
