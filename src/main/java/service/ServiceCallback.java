package service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import tasks.TaskCompletion;

/**
 * Binder the service answers through (kind 0: a status reply). The reply carries a status code,
 * 0 for success, and a message; it settles the completion once, later replies are ignored.
 */
public final class ServiceCallback extends Binder {
    public static final String DESCRIPTOR = "com.google.android.gms.common.api.internal.IStatusCallback";
    public final int kind;
    private final TaskCompletion completion;

    public ServiceCallback(int kind, TaskCompletion completion) {
        this.kind = kind;
        this.completion = completion;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // A caller with a different interface token gets SecurityException before anything is
        // read.
        data.enforceInterface(DESCRIPTOR);
        // Read in the order the service writes them: the status int, then the message string.
        int status = data.readInt();
        String message = data.readString();
        if (status == 0) {
            completion.trySetResult(null);
        } else {
            // E.g. status 8 with message "x" fails with "8: x".
            completion.trySetException(new IllegalStateException(status + ": " + message));
        }
        return true;
    }
}
