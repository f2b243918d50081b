package com.google.android.gms.internal.firebase_ml;

/** Stand-in for a Firebase ML SDK type (the SDK is not served): the labeler's options. */
public class zzqn {
}
