package com.google.android.gms.internal.firebase_ml;

/** Stand-in for a Firebase ML SDK type (the SDK is not served): where the labeler's model comes from. */
public class zzqo {
}
