package app.bridge;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of the bridge: answers TRANSACTION_CALL with call(). It registers no local
 * interface, so callers in the same process still go through MerchantBridgeProxy (SuspendBody
 * kind 4 needs one).
 */
public abstract class MerchantBridgeStub extends Binder implements MerchantBridge {
    public static final int TRANSACTION_CALL = IBinder.FIRST_CALL_TRANSACTION;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != TRANSACTION_CALL) {
            // Any other code, such as an interface query, gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller's token is not DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right, which matches the proxy's write order.
        String result = call(data.readString(), data.readString(), data.readString());
        // Must come before the result, because the proxy calls readException before readString.
        reply.writeNoException();
        reply.writeString(result);
        return true;
    }
}
