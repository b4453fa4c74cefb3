package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of a service interface: parcels start with its token and go one way. */
public class ServiceBinder implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public ServiceBinder(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token must come first; the receiving side checks it before reading the
        // rest.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /** Sends and recycles data; answers come back through a callback binder written into it. */
    public void transact(Parcel data, int code) {
        try {
            // FLAG_ONEWAY sends no reply parcel, and the call returns without waiting for the
            // remote side.
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw new IllegalStateException("Remote call " + code + " failed", e);
        } finally {
            // The parcel is recycled even on failure, so callers must not touch data after this
            // call.
            data.recycle();
        }
    }
}
