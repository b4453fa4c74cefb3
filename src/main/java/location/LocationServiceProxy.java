package location;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of the location service binder. */
public class LocationServiceProxy {
    public final IBinder remote;
    private final String descriptor;

    public LocationServiceProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /** A request parcel that already names the service interface. */
    public Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        // The interface token must come first, because the service checks it against its
        // descriptor before reading.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /** Sends the request and checks the reply for a service exception; both parcels are recycled. */
    public void transact(Parcel data, int code) throws RemoteException {
        // The reply parcel is always taken from the pool here and always given back.
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 make this a two-way call that waits for the reply.
            remote.transact(code, data, reply, 0);
            // Rethrows an exception that the service wrote into the reply.
            reply.readException();
        } finally {
            // data is recycled here too, so the caller must not touch it after transact.
            data.recycle();
            reply.recycle();
        }
    }
}
