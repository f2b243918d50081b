package helpers

import android.app.Activity
import bootstrap.ContextRegistry

/** Start-up step of the launcher screen: makes sure the application context is registered. */
object ActivityHelper {

    fun setup(activity: Activity) {
        // Registers the application context rather than the activity, so the registry holds no
        // activity.
        ContextRegistry.register(activity.applicationContext)
    }
}
