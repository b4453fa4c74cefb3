package remote;

import android.os.RemoteException;

/** One call on a bound Play-services client; the outcome goes to the given task completion. */
public interface RemoteInvocation {
    /**
     * client and completion arrive untyped; each implementation casts them to its own types.
     */
    void accept(Object client, Object completion) throws RemoteException;
}
