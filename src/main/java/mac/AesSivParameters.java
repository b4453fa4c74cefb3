/*
 * Holds the HMAC key and tag sizes, the prefix variant and the hash; a key needs an id exactly
 * when the variant adds a prefix.
 */
package mac;

import primitives.Parameters;

/** HMAC parameters: key and tag sizes in bytes, prefix variant and hash. */
public final class AesSivParameters extends Parameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final HmacVariant variant;
    public final HmacHashType hashType;

    /**
     * The Integer sizes are unboxed here, so a null size throws NullPointerException.
     */
    public AesSivParameters(Integer keySizeBytes, Integer tagSizeBytes, HmacVariant variant, HmacHashType hashType) {
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
        this.hashType = hashType;
    }

    @Override
    public boolean hasIdRequirement() {
        return variant != HmacVariant.NO_PREFIX;
    }
}
