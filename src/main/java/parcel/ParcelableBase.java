package parcel;

import android.os.Parcelable;

/** Base of the parcelables written with {@link ParcelWriter}. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        // Returns 0, no special contents, for every subclass that does not override it.
        return 0;
    }
}
