/*
 * Rebuilds a LabelResult from a Parcel by reading tagged fields until the object's end position.
 * The fields can arrive in any order. Any field that is missing keeps its default: null text, null
 * entity id and 0.0f confidence.
 */
package app.labeler;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class LabelResultCreator implements Parcelable.Creator {

    @Override
    public Object[] newArray(int i) {
        // Supplies correctly typed arrays when a Parcel reads a list of LabelResult values.
        return new LabelResult[i];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {

        float confidence = 0.0f;
        String text = null;
        String entityId = null;
        // The end offset is read first so the loop knows where this object stops within a longer
        // parcel.
        int end = ParcelReader.readObjectEnd(parcel);
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            // Field ids: 1 = text, 2 = entity id, 3 = confidence; anything else is skipped
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    text = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    entityId = ParcelReader.readString(parcel, header);
                    break;
                case 3:
                    confidence = ParcelReader.readFloat(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new LabelResult(text, entityId, confidence);
    }
}
