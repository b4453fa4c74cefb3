package crypto;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

/** Gives the JCA engine for an algorithm name from the default provider. */
public interface KeyStoreCallback {
    /**
     * Fails like EngineFactory, but never chooses the provider.
     */
    Object resolveKey(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
