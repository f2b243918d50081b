package com.google.android.gms.internal.firebase_ml;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Firebase ML SDK's binder proxy base class (the SDK is not served): the calling
 * side of a remote binder with the given descriptor.
 */
public class zzb implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected zzb(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        // Returns the remote binder, not this object, so the remote binder is what is passed on
        // when the interface is sent elsewhere.
        return remote;
    }
}
