// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which only reports to Google:
// custom keys are written to the log and kept nowhere else.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.d("FirebaseCrashlytics", "custom key " + key + " set");
    }
}
