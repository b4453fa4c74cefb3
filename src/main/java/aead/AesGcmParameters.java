/*
 * Holds the AES-GCM sizes and the variant. The boxed IV and tag sizes are unboxed in the
 * constructor, so passing null for either throws NullPointerException.
 */
package aead;

import primitives.Parameters;

/** AES-GCM: key, IV and tag sizes in bytes, and the prefix variant. */
public final class AesGcmParameters extends Parameters {
    public final int keySizeBytes;
    public final int ivSizeBytes;
    public final int tagSizeBytes;
    public final AeadVariant variant;

    public AesGcmParameters(int keySizeBytes, Integer ivSizeBytes, Integer tagSizeBytes, AeadVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.ivSizeBytes = ivSizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }

    @Override
    public boolean hasIdRequirement() {
        // Every variant except NO_PREFIX puts a key id in the prefix, so those keys need an id.
        return variant != AeadVariant.NO_PREFIX;
    }
}
