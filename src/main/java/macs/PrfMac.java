/*
 * MAC built on a PRF, either a JCA Mac (HMAC or a provider's AES-CMAC) or the AES-CMAC computed
 * here; each tag is the key's output prefix plus the first tagSize bytes of the PRF output, with
 * LEGACY input extended by one zero byte.
 */
package macs;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import mac.HmacHashType;
import mac.HmacVariant;
import mackeys.AesCmacKey;
import mackeys.HmacKey;
import primitives.MacPrimitive;

/** A MAC from a PRF: the PRF output cut to the tag size, after the key's output prefix. */
public final class PrfMac implements MacPrimitive {
    private final Mac jce;
    private final byte[] cmacKey;
    private final int tagSize;
    private final byte[] prefix;
    private final boolean legacy;

    /** With {@code jce} null the PRF is AES-CMAC under {@code cmacKey}, computed here. */
    public PrfMac(Mac jce, byte[] cmacKey, int tagSize, byte[] prefix, boolean legacy) {
        this.jce = jce;
        this.cmacKey = cmacKey;
        this.tagSize = tagSize;
        this.prefix = prefix;
        this.legacy = legacy;
    }

    /**
     * A null jce sends every computeMac to the local cmac below.
     */
    public PrfMac(AesCmacKey key) {
        this(null, key.keyBytes.toByteArray(), key.parameters.tagSizeBytes, key.outputPrefix.toByteArray(), key.parameters.variant == HmacVariant.LEGACY);
    }

    public PrfMac(HmacKey key) throws GeneralSecurityException {
        this(hmac(key.parameters.hashType, key.keyBytes.toByteArray()), null, key.parameters.tagSizeBytes, key.outputPrefix.toByteArray(), key.parameters.variant == HmacVariant.LEGACY);
    }

    /** AES-CMAC through the provider's own MAC; throws when the provider refuses it. */
    public static Object create(AesCmacKey key, Provider provider) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("AESCMAC", provider);
        mac.init(new SecretKeySpec(key.keyBytes.toByteArray(), "AES"));
        return new PrfMac(mac, null, key.parameters.tagSizeBytes, key.outputPrefix.toByteArray(), key.parameters.variant == HmacVariant.LEGACY);
    }

    public static Mac hmac(HmacHashType hash, byte[] key) throws GeneralSecurityException {
        // The name is built from the enum constant, so SHA256 gives "HmacSHA256".
        Mac mac = Mac.getInstance("Hmac" + hash.name());
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        return mac;
    }

    @Override
    public byte[] computeMac(byte[] data) throws GeneralSecurityException {
        byte[] input = legacy ? Arrays.copyOf(data, data.length + 1) : data;
        byte[] full;
        if (jce == null) {
            full = cmac(cmacKey, input);
        } else {
            // A JCA Mac keeps state between calls, so the lock keeps concurrent calls on one
            // instance from mixing their input.
            synchronized (jce) {
                full = jce.doFinal(input);
            }
        }
        // Example: a 5-byte prefix and tagSize 16 give a 21-byte tag; PRF output past tagSize is
        // dropped.
        byte[] tag = Arrays.copyOf(prefix, prefix.length + tagSize);
        System.arraycopy(full, 0, tag, prefix.length, tagSize);
        return tag;
    }

    @Override
    public void verifyMac(byte[] mac, byte[] data) throws GeneralSecurityException {
        if (!MessageDigest.isEqual(computeMac(data), mac)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }

    /** AES-CMAC (RFC 4493) over AES/ECB. */
    static byte[] cmac(byte[] key, byte[] message) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // RFC 4493 subkeys: L is AES of the zero block, K1 doubles L and K2 doubles K1.
        byte[] k1 = dbl(aes.doFinal(new byte[16]));
        byte[] k2 = dbl(k1);
        // Example: 0 bytes give 1 block, 16 give 1 and 20 give 2; complete is true only for a
        // nonzero multiple of 16.
        int blocks = Math.max(1, (message.length + 15) / 16);
        boolean complete = message.length > 0 && message.length % 16 == 0;
        byte[] x = new byte[16];
        for (int b = 0; b < blocks; b++) {
            // x carries the chaining value: each block is XORed into it and then encrypted, as in
            // CBC-MAC.
            int offset = b * 16;
            int length = Math.min(16, message.length - offset);
            for (int j = 0; j < length; j++) {
                x[j] ^= message[offset + j];
            }
            if (b == blocks - 1) {
                byte[] subkey = complete ? k1 : k2;
                if (!complete) {
                    // Padding: a 20-byte message leaves length 4 in the last block, so 0x80 goes
                    // into x[4] and the zero bytes after it need no XOR; an empty message puts it
                    // at x[0].
                    x[length] ^= (byte) 0x80;
                }
                for (int j = 0; j < 16; j++) {
                    x[j] ^= subkey[j];
                }
            }
            x = aes.doFinal(x);
        }
        return x;
    }

    private static byte[] dbl(byte[] in) {
        byte[] out = new byte[16];
        for (int j = 0; j < 15; j++) {
            out[j] = (byte) (in[j] << 1 | (in[j + 1] & 0xFF) >>> 7);
        }
        // The top bit shifted out of in[0] is folded back as 0x87; in[0] 0x80 and in[15] 0x01 give
        // out[15] 0x85.
        out[15] = (byte) (in[15] << 1 ^ ((in[0] & 0x80) != 0 ? 0x87 : 0));
        return out;
    }
}
