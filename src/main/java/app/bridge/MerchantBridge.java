package app.bridge;

import android.os.IInterface;
import android.os.RemoteException;

/** The payment app's bridge service: one call carrying action, data and our package name. */
public interface MerchantBridge extends IInterface {
    /**
     * Written as the interface token on every call; proxy and stub must use the same string.
     */
    String DESCRIPTOR = "com.valdano.app.external.sdksupport.MerchantBridge";

    String call(String action, String data, String packageName) throws RemoteException;
}
