/*
 * Client-side Binder proxy for the labeler creator, bound under the interface descriptor passed
 * upward.
 */
package app.labeler;

import android.os.IBinder;

import com.google.android.gms.internal.firebase_ml.zzb;

public final class LabelerCreatorProxy extends zzb implements LabelerCreator {
    LabelerCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.ml.vision.automl.internal.IOnDeviceAutoMLImageLabelerCreator");
    }
}
