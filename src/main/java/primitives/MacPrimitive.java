package primitives;

import java.security.GeneralSecurityException;

/** Message authentication: compute a tag over data, or check one. */
public interface MacPrimitive {
    /**
     * The returned tag is what verifyMac expects as its mac argument for the same data.
     */
    byte[] computeMac(byte[] data) throws GeneralSecurityException;

    /** Throws when the tag does not belong to the data. */
    void verifyMac(byte[] mac, byte[] data) throws GeneralSecurityException;
}
