/*
 * Reads ParcelWriter's field layout back. readHeader takes a field's header int, and that header
 * then goes to readString, readFloat or skipField, which read the size and move past the value.
 * readObjectEnd gives the end position that ensureAtEnd checks once all fields are read.
 */
package parcel;

import android.os.BadParcelableException;
import android.os.Parcel;

/** Reads the fields that {@link ParcelWriter} wrote. */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** Reads an object's header and returns the position where the object ends. */
    public static int readObjectEnd(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != ParcelWriter.OBJECT_ID) {
            throw new BadParcelableException("Expected object header, got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        // end < start catches int overflow; for example, start 100 with size 0x7FFFFFF0 wraps to a
        // negative end.
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Size 0 means null: a null written with writeNull is a bare id whose size bits are 0.
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        // Moving to start + size skips any padding after the string.
        parcel.setDataPosition(start + size);
        return value;
    }

    public static float readFloat(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size != 4) {
            throw new BadParcelableException("Expected size 4 got " + size);
        }
        return parcel.readFloat();
    }

    public static void skipField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        // The unsigned shift keeps 0xFFFF positive instead of sign-extending a set high header
        // bit.
        int size = header >>> 16;
        return size == ParcelWriter.LONG_SIZE ? parcel.readInt() : size;
    }
}
