package crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.NoSuchPaddingException;

/** Makes one kind of JCA engine (Cipher, Mac, ...) for an algorithm; a null provider means the default. */
public interface EngineFactory {
    /**
     * Declares NoSuchPaddingException because a Cipher lookup can fail on the padding part alone.
     */
    Object getAlgorithmInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
