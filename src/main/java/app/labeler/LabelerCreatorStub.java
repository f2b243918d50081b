/*
 * Base for a local implementation of the labeler creator Binder interface. asInterface returns
 * null for a null binder. If the binder lives in this process, it returns the local object
 * directly. Otherwise it wraps the binder in LabelerCreatorProxy.
 */
package app.labeler;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.firebase_ml.zza;

public abstract class LabelerCreatorStub extends zza implements LabelerCreator {

    public static LabelerCreator asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iInterface = binder.queryLocalInterface("com.google.firebase.ml.vision.automl.internal.IOnDeviceAutoMLImageLabelerCreator");
        if (iInterface instanceof LabelerCreator) {
            return (LabelerCreator) iInterface;
        }
        return new LabelerCreatorProxy(binder);
    }

    protected LabelerCreatorStub() {
        super(null);
    }
}
