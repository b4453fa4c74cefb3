/*
 * Wraps a raw MAC: each tag is the output prefix followed by the raw tag, with LEGACY input first
 * extended by one zero byte; verification recomputes and compares.
 */
package macs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import primitives.MacPrimitive;

/** A raw MAC from the registry, with the key's output prefix added (and LEGACY's zero byte). */
public final class LegacyMac implements MacPrimitive {
    private final MacPrimitive raw;
    private final byte[] prefix;
    private final boolean legacy;

    public LegacyMac(MacPrimitive raw, byte[] prefix, boolean legacy) {
        this.raw = raw;
        this.prefix = prefix;
        this.legacy = legacy;
    }

    @Override
    public byte[] computeMac(byte[] data) throws GeneralSecurityException {
        // copyOf to length plus one pads with a single zero byte, so 3 data bytes become 4.
        byte[] tag = raw.computeMac(legacy ? Arrays.copyOf(data, data.length + 1) : data);
        byte[] out = Arrays.copyOf(prefix, prefix.length + tag.length);
        System.arraycopy(tag, 0, out, prefix.length, tag.length);
        return out;
    }

    @Override
    public void verifyMac(byte[] mac, byte[] data) throws GeneralSecurityException {
        // Recomputes the whole prefixed tag, so a wrong prefix fails just like a wrong tag.
        if (!MessageDigest.isEqual(computeMac(data), mac)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }
}
