package internal;

import java.security.GeneralSecurityException;
import keys.Key;
import proto.KeyMaterialType;

/** A key known only by its proto serialization; the global registry makes its primitive. */
public final class LegacyProtoKey implements Key {
    /**
     * Held whole; this key has no state beyond its serialization.
     */
    public final ProtoKeySerialization serialization;

    public LegacyProtoKey(ProtoKeySerialization serialization) {
        this.serialization = serialization;
    }

    /** The serialization must carry usable key material before its value is read as a key. */
    public static void checkSerialization(ProtoKeySerialization serialization) throws GeneralSecurityException {
        // A null value or an unknown material type is refused before the bytes are parsed as a
        // key.
        if (serialization.value == null || serialization.keyMaterialType == KeyMaterialType.UNKNOWN_KEYMATERIAL) {
            throw new GeneralSecurityException("Key material of " + serialization.typeUrl + " is unknown");
        }
    }
}
