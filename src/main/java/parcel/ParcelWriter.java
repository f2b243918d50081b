package parcel;

import android.os.Parcel;

/**
 * Writes an object as numbered fields that {@link ParcelReader} reads back. Each field starts with
 * a header int: the field id in the low 16 bits, the size in bytes in the high 16 bits, or 0xFFFF
 * there with the size in the next int. An object is a field with id {@link #OBJECT_ID}.
 */
public final class ParcelWriter {
    static final int OBJECT_ID = 0x4F45;
    static final int LONG_SIZE = 0xFFFF;

    private ParcelWriter() {
    }

    /** Starts an object; hand the result to {@link #finishObject}. */
    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_ID);
    }

    public static void finishObject(Parcel parcel, int start) {
        finishField(parcel, start);
    }

    /** A null value is written as an empty field only when {@code writeNull} is set. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                // Header only, size 0 in the high bits; ParcelReader.readString reads this as
                // null.
                parcel.writeInt(id);
            }
            return;
        }
        int start = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, start);
    }

    public static void writeFloat(Parcel parcel, int id, float value) {
        // A float always takes 4 bytes, so its size fits in the header and no size int follows.
        parcel.writeInt(id | (4 << 16));
        parcel.writeFloat(value);
    }

    private static int beginField(Parcel parcel, int id) {
        // The size is not known yet: mark it long and leave a zero int for finishField to fill in.
        parcel.writeInt(id | (LONG_SIZE << 16));
        parcel.writeInt(0);
        // The returned start is just after the size int; finishField depends on that.
        return parcel.dataPosition();
    }

    /** Goes back to the size int before {@code start} and writes the field's size into it. */
    private static void finishField(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Example: start 108 and end 140 writes 32 at position 104.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
