package b;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of the bridge: answers transaction c with call(). It registers no local
 * interface, so callers in the same process still go through a_2 (t_2 kind 4 needs an a_2).
 */
public abstract class b_2 extends Binder implements c_2 {
    public static final int c = IBinder.FIRST_CALL_TRANSACTION;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != c) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        String result = call(data.readString(), data.readString(), data.readString());
        reply.writeNoException();
        reply.writeString(result);
        return true;
    }
}
