/*
 * Immutable value holding one image label: text, entity id and confidence. Equality and the hash
 * code cover all three fields. Confidence is compared with Float.compare, so NaN equals NaN and
 * 0.0f differs from -0.0f. It is written to a Parcel as fields 1 to 3 and rebuilt through CREATOR.
 */
package app.labeler;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;

import parcel.ParcelWriter;
import parcel.ParcelableBase;

public final class LabelResult extends ParcelableBase {
    public static final Parcelable.Creator<LabelResult> CREATOR = new LabelResultCreator();

    public final String entityId;
    public final float confidence;
    public final String text;

    public LabelResult(String text, String entityId, float confidence) {
        this.text = text;
        this.entityId = entityId;
        this.confidence = confidence;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof LabelResult)) {
            return false;
        }
        LabelResult labelResult = (LabelResult) o;
        return Objects.equal(text, labelResult.text) &&
                Objects.equal(entityId, labelResult.entityId) &&
                Float.compare(confidence, labelResult.confidence) == 0;
    }



    @Override
    public final int hashCode() {
        return Objects.hashCode(text, entityId, confidence);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        // beginObject returns the start position that finishObject needs to record the object's
        // length, so every field write must sit between the two calls.
        int start = ParcelWriter.beginObject(parcel);
        ParcelWriter.writeString(parcel, 1, text, false);
        ParcelWriter.writeString(parcel, 2, entityId, false);
        ParcelWriter.writeFloat(parcel, 3, confidence);
        ParcelWriter.finishObject(parcel, start);
    }
}
