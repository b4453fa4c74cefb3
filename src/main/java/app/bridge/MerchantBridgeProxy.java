/*
 * Marshals a bridge call, runs it synchronously on the remote binder and reads the string answer.
 */
package app.bridge;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of the bridge service over a binder (remote is the service's binder). */
public final class MerchantBridgeProxy implements MerchantBridge {
    public final IBinder remote;

    public MerchantBridgeProxy(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public String call(String action, String data, String packageName) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            // Token, then strings in the order MerchantBridgeStub checks and reads them.
            in.writeInterfaceToken(DESCRIPTOR);
            in.writeString(action);
            in.writeString(data);
            in.writeString(packageName);
            remote.transact(MerchantBridgeStub.TRANSACTION_CALL, in, out, 0);
            // Rethrows an exception the service wrote instead of a result.
            out.readException();
            return out.readString();
        } finally {
            // Both parcels return to the pool even when the call throws.
            out.recycle();
            in.recycle();
        }
    }
}
