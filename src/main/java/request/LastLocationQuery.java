/*
 * Carries a last-location request across a Parcel. writeToParcel writes maxAgeMillis as a long,
 * then granularity as an int, then bypass as an int 1 or 0, and any reader must follow that order.
 */
package request;

import android.os.Parcel;
import android.os.Parcelable;

/** A request for the last known location no older than maxAgeMillis. */
public final class LastLocationQuery implements Parcelable {
    public final long maxAgeMillis;
    public final int granularity;
    public final boolean bypass;
    public final Object impersonation;

    public LastLocationQuery(long maxAgeMillis, int granularity, boolean bypass, Object impersonation) {
        this.maxAgeMillis = maxAgeMillis;
        this.granularity = granularity;
        this.bypass = bypass;
        this.impersonation = impersonation;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(maxAgeMillis);
        out.writeInt(granularity);
        out.writeInt(bypass ? 1 : 0);
    }
}
