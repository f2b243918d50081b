/*
 * Binder interface for an image labeler that loads a model, labels wrapped images and closes.
 */
package app.labeler;

import android.os.IInterface;

import com.google.android.gms.internal.firebase_ml.zzsj;

import wrapper.ObjectWrapper;

public interface ImageLabeler extends IInterface {

    boolean isLoaded();

    void close();

    LabelResult[] labelImage(ObjectWrapper paramObjectWrapper, zzsj paramzzsj);

    void loadModel();
}
