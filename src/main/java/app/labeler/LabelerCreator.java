package app.labeler;

import android.os.IInterface;

/** Binder interface of the service side that makes image labelers. */
public interface LabelerCreator extends IInterface {
}
