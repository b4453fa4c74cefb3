package b;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Client side of the bridge service over a binder (c is the remote binder). */
public final class a_2 implements c_2 {
    public final IBinder c;

    public a_2(IBinder binder) {
        this.c = binder;
    }

    @Override
    public IBinder asBinder() {
        return c;
    }

    @Override
    public String call(String action, String data, String packageName) throws RemoteException {
        Parcel in = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            in.writeInterfaceToken(DESCRIPTOR);
            in.writeString(action);
            in.writeString(data);
            in.writeString(packageName);
            c.transact(b_2.c, in, out, 0);
            out.readException();
            return out.readString();
        } finally {
            out.recycle();
            in.recycle();
        }
    }
}
