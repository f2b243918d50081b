package com.dorbedex.dorbedex

import com.utilities.Utils
import app.widget.card.CardWidgetDataSaver

/** Updates the saved-card widget, starts the service and checks the welcome fragment. */
class ServiceStarter(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        CardWidgetDataSaver().updateWidgetForSavedCard(activity, DashboardNativeActivity.getCards2(activity))
        Utils.startService(activity)
        // Runs after the widget update and service start, and reads getCards2 again.
        DashboardNativeActivity.startCheckingWelcomeFragment(activity, 0, DashboardNativeActivity.getCards2(activity))
    }
}
