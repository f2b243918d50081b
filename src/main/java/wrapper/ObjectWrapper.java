package wrapper;

import android.os.IInterface;

/** An object handed across a binder call, such as the image to label. */
public interface ObjectWrapper extends IInterface {
}
