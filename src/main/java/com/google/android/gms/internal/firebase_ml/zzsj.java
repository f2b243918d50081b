package com.google.android.gms.internal.firebase_ml;

/** Stand-in for a Firebase ML SDK type (the SDK is not served): the description of an image frame to label. */
public class zzsj {
}
