package location;

import android.location.Location;
import android.os.Binder;
import android.os.Parcel;

import tasks.TaskCompletion;

/** Binder the location service calls back with the last location; it completes the task once. */
public class LocationResultCallback extends Binder {
    public final int kind;
    private final TaskCompletion completion;

    public LocationResultCallback(int kind, TaskCompletion completion) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Any other code returns false, so Binder treats the transaction as unknown.
        if (code != FIRST_CALL_TRANSACTION) {
            return false;
        }
        // trySetResult keeps only the first result, so a repeated callback does not throw. The
        // location is null when the leading int is 0.
        completion.trySetResult(ParcelHelper.readParcelable(data, Location.CREATOR));
        return true;
    }
}
