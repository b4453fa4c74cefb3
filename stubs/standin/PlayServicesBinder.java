// Stands in for Google Play services' bound service binders, which can't run here: the fused
// location service (transactions 7, 82 and 90: last location, answered from `location`) and the
// settings call 63 (answered through the status callback with `status`). It keeps the codes and
// settings it received.
package standin;

import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class PlayServicesBinder extends Binder {
    public static final String STATUS_CALLBACK = "com.google.android.gms.common.api.internal.IStatusCallback";

    private final String descriptor;
    public volatile Location location;
    public volatile int status;
    public final List<Integer> codes = new ArrayList<>();
    public final List<Bundle> settings = new ArrayList<>();

    public PlayServicesBinder(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface(descriptor);
        synchronized (codes) {
            codes.add(code);
        }
        IBinder callback;
        switch (code) {
            case 7:
                reply.writeNoException();
                writeLocation(reply);
                return true;
            case 82:
            case 90:
                // The last-location request: presence flag, max age, granularity, bypass.
                data.readInt();
                data.readLong();
                data.readInt();
                data.readInt();
                if (code == 90) {
                    // The receiver: presence flag and type before its callback binder.
                    data.readInt();
                    data.readInt();
                }
                callback = data.readStrongBinder();
                Parcel result = Parcel.obtain();
                writeLocation(result);
                callback.transact(FIRST_CALL_TRANSACTION, result, null, FLAG_ONEWAY);
                result.recycle();
                reply.writeNoException();
                return true;
            case 63:
                settings.add(data.readInt() == 0 ? null : data.readBundle(getClass().getClassLoader()));
                callback = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                answer.writeInterfaceToken(STATUS_CALLBACK);
                answer.writeInt(status);
                answer.writeString(status == 0 ? null : "stand-in status " + status);
                callback.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
                answer.recycle();
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void writeLocation(Parcel parcel) {
        Location value = location;
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
