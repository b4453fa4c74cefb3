package cipher;

import android.content.Context;

/** Encrypts the values secure storage keeps; clearPreferences drops the cipher's own key. */
public interface StorageCipher {
    byte[] encrypt(byte[] message) throws Exception;

    byte[] decrypt(byte[] message) throws Exception;

    void clearPreferences(Context context);
}
