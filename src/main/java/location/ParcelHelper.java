package location;

import android.os.Parcel;
import android.os.Parcelable;

/** Nullable parcelables on the wire: a 0 int for null, else 1 and the object. */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags 0: this is not written as a return value. No class name is written, so the
            // reader must supply the creator.
            value.writeToParcel(parcel, 0);
        }
    }

    public static Parcelable readParcelable(Parcel parcel, Parcelable.Creator<?> creator) {
        // Must mirror writeParcelable. Skipping the int flag shifts every field read after it.
        return parcel.readInt() == 0 ? null : (Parcelable) creator.createFromParcel(parcel);
    }
}
