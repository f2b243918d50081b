package startup

import android.app.Application
import timber.log.Timber

/** Process start-up work: plants the log tree once. */
object StartupInitializer {

    fun initialize(application: Application) {
        // The check keeps a second call from planting another tree and logging each line twice.
        if (Timber.treeCount == 0) {
            Timber.plant(Timber.DebugTree())
        }
    }
}
