/*
 * Finds the KeyManager for a primitive class and key type URL, under one combined map key. The
 * single GLOBAL instance starts with two MAC managers. Each one parses the serialized key, keeps
 * only version 0 keys, reads the key bytes and tag size, and builds a PrfMac with an empty prefix.
 */
package internal;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import mac.HmacHashType;
import macs.PrfMac;

/** Key managers by primitive and key type URL. */
public final class KeyManagerRegistry {
    public static final KeyManagerRegistry GLOBAL = new KeyManagerRegistry();

    private final Map<String, KeyManager> managers = new ConcurrentHashMap<>();

    private KeyManagerRegistry() {
        // The MAC key types known from the start, read from their protos. AesCmacKey: 1 version,
        // 2 key_value, 3 params {1 tag_size}. HmacKey: 1 version, 2 params {1 hash, 2 tag_size},
        // 3 key_value. The raw MAC is returned; the caller adds the output prefix.
        register(primitives.MacPrimitive.class, "type.googleapis.com/google.crypto.tink.AesCmacKey", value -> {
            // AES-CMAC takes field 2 as the key bytes and field 1 of the nested params in field 3
            // as the tag size.
            GeneratedMessageLite key = version0(value);
            return new PrfMac(null, key.bytes(2).toByteArray(), (int) parse(key.bytes(3)).num(1), new byte[0], false);
        });
        register(primitives.MacPrimitive.class, "type.googleapis.com/google.crypto.tink.HmacKey", value -> {
            GeneratedMessageLite key = version0(value);
            GeneratedMessageLite params = parse(key.bytes(2));
            // The proto's hash enum: 1 SHA1, 2 SHA384, 3 SHA256, 4 SHA512, 5 SHA224.
            int hash = (int) params.num(1);
            // A hash value outside 1 to 5 is rejected here, before it is used to index the
            // five-entry array.
            if (hash < 1 || hash > 5) {
                throw new GeneralSecurityException("unknown hash type " + hash);
            }
            // The array is read at hash - 1. For example, hash 3 gives index 2, which is SHA256.
            HmacHashType type = new HmacHashType[] {HmacHashType.SHA1, HmacHashType.SHA384, HmacHashType.SHA256, HmacHashType.SHA512, HmacHashType.SHA224}[hash - 1];
            return new PrfMac(PrfMac.hmac(type, key.bytes(3).toByteArray()), null, (int) params.num(2), new byte[0], false);
        });
    }

    public void register(Class<?> primitive, String typeUrl, KeyManager manager) {
        // The map key is the class name, a space, then the URL. Registering the same pair again
        // replaces the earlier manager.
        managers.put(primitive.getName() + " " + typeUrl, manager);
    }

    public KeyManager getKeyManager(Class<?> primitive, String typeUrl) throws GeneralSecurityException {
        KeyManager manager = managers.get(primitive.getName() + " " + typeUrl);
        // An unknown pair fails with GeneralSecurityException rather than returning null.
        if (manager == null) {
            throw new GeneralSecurityException("No key manager found for key type " + typeUrl + " and primitive " + primitive.getName());
        }
        return manager;
    }

    private static GeneratedMessageLite parse(ByteString value) throws GeneralSecurityException {
        try {
            // A parse error is turned into GeneralSecurityException, so callers deal with only one
            // exception type.
            return GeneratedMessageLite.parse(new GeneratedMessageLite(), value);
        } catch (InvalidProtocolBufferException e) {
            throw new GeneralSecurityException("Parsing key failed", e);
        }
    }

    private static GeneratedMessageLite version0(ByteString value) throws GeneralSecurityException {
        GeneratedMessageLite key = parse(value);
        // A version other than 0, such as 1, fails before any key material is read.
        if (key.num(1) != 0) {
            throw new GeneralSecurityException("Only version 0 keys are accepted");
        }
        return key;
    }
}
