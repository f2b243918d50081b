package bootstrap

import android.content.Context

/** Holds the application context registered at start-up. */
object ContextRegistry {

    var context: Context? = null
        private set

    fun register(context: Context) {
        // Stores the application context, so a passed activity is not held.
        this.context = context.applicationContext
    }
}
