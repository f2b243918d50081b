package com.dorbedex.dorbedex

/** Reads the pending new-card invitation count from preferences and stores it
 *  as text on the dashboard. */
class NewCardCountUpdater(private val activity : DashboardNativeActivity) : Runnable {

    override fun run() {
        // The stored int is turned into its decimal string before it is handed to setCurrentEmail.
        DashboardNativeActivity.setCurrentEmail(
            activity,
            DashboardNativeActivity.getPreferences(activity)
                .getInt2(activity, "NEW_CARD_INVITATION_COUNT").toString()
        )
    }
}
