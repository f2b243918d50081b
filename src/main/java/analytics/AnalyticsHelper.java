package analytics;

import android.content.Context;

/** Analytics steps that screens share. */
public final class AnalyticsHelper {
    private AnalyticsHelper() {
    }

    /** A saved profile leaves the user signed in: the user state is logged again. */
    public static void onProfileUpdated(Context context) {
        // Sends user_state with logged_in=true plus the current headers.
        Analytics.logUserLoggedIn(context);
    }
}
