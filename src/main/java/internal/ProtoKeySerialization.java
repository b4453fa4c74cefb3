/*
 * Holds the serialized form of one key as five final fields. The constructor is private, so every
 * instance is built through create. create checks only one thing: RAW must have no id, and every
 * other prefix type must have one.
 */
package internal;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import java.security.GeneralSecurityException;
import proto.KeyMaterialType;
import proto.OutputPrefixType;

/** A key as its type URL, serialized key proto, material type, prefix type and id. */
public final class ProtoKeySerialization implements Serialization {
    public final String typeUrl;
    public final ByteString value;
    public final KeyMaterialType keyMaterialType;
    public final OutputPrefixType outputPrefixType;
    public final Integer idRequirement;

    private ProtoKeySerialization(String typeUrl, ByteString value, KeyMaterialType keyMaterialType, OutputPrefixType outputPrefixType, Integer idRequirement) {
        this.typeUrl = typeUrl;
        this.value = value;
        this.keyMaterialType = keyMaterialType;
        this.outputPrefixType = outputPrefixType;
        this.idRequirement = idRequirement;
    }

    /** Only RAW keys go without an id; every other prefix type needs one. */
    public static ProtoKeySerialization create(String typeUrl, ByteString value, KeyMaterialType keyMaterialType, OutputPrefixType outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        // Both sides of the comparison must agree. TINK with id 42 passes, and RAW with null
        // passes. RAW with 42 fails with the raw message, and TINK with null fails with the other
        // message.
        if ((outputPrefixType == OutputPrefixType.RAW) != (idRequirement == null)) {
            throw new GeneralSecurityException(idRequirement == null ? "Keys with output prefix type different from raw should have an id requirement." : "Keys with output prefix type raw should not have an id requirement.");
        }
        // The type URL, value and material type are stored as given, with no checks of their own
        // here.
        return new ProtoKeySerialization(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement);
    }
}
