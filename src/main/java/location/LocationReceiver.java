/*
 * Parcelable request that tells the location service to deliver results to a callback binder; only
 * the type and the callback go on the wire, while the listener, pending intent and tag arguments
 * are not kept.
 */
package location;

import android.os.Parcel;
import android.os.Parcelable;

/** Tells the location service where to deliver results: here, a callback binder. */
public class LocationReceiver implements Parcelable {
    public final int type;
    public final LocationResultCallback callback;

    public LocationReceiver(int type, Object listener, LocationResultCallback callback, Object pendingIntent, Object tag) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeStrongBinder(callback);
    }
}
