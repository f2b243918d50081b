// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which only reports to Google:
// the app only obtains the instance, and nothing is recorded.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, android.os.Bundle params) {
    }
}
