/*
 * Writes and reads nullable parcelables in a matching format. readParcelable must be given the
 * creator of the type that writeParcelable wrote at that position.
 */
package oblanex.extraction;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelUtil {
    private ParcelUtil() {
    }

    // A parcelable is written as a presence int (0 for null, 1 otherwise) followed by its contents.
    public static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        // The contents follow directly after the presence marker, written with flags 0.
        parcelable.writeToParcel(parcel, 0);
    }
}
