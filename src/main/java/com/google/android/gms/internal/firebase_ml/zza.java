package com.google.android.gms.internal.firebase_ml;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the Firebase ML SDK's binder stub base class (the SDK is not served): the local
 * side of a binder interface with the given descriptor.
 */
public class zza extends Binder implements IInterface {
    protected zza(String descriptor) {
        // Registers this object for the descriptor, so queryLocalInterface with that descriptor
        // returns it within the same process.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
