package aead;

import bytes.ImmutableBytes;
import holders.ValueHolder;
import keys.Key;

/** An AES-SIV key: its bytes (an ImmutableBytes in {@code keyBytes.value}), parameters and id. */
public final class AesSivKey implements Key {
    public final AesSivParameters parameters;
    public final ValueHolder keyBytes;
    public final Integer idRequirement;
    public final ImmutableBytes outputPrefix;

    public AesSivKey(AesSivParameters parameters, ValueHolder keyBytes, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.idRequirement = idRequirement;
        // The prefix is derived once from the variant and id; a NO_PREFIX key ignores
        // idRequirement.
        this.outputPrefix = parameters.variant.prefix(idRequirement);
    }
}
