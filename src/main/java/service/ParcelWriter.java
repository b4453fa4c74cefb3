package service;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes a presence flag (1/0) and then the object, as the service side reads it. */
    public static void writeParcelable(Parcel parcel, Object value) {
        // A null becomes a lone 0, so the reader must check the flag before reading an object.
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            ((Parcelable) value).writeToParcel(parcel, 0);
        }
    }
}
