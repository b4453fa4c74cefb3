/*
 * Validated AES-CMAC settings; construction throws on any size outside the allowed set, so every
 * instance holds allowed values.
 */
package mackeys;

import java.security.InvalidAlgorithmParameterException;
import mac.HmacVariant;
import primitives.Parameters;

/** AES-CMAC parameters: key size (16 or 32 bytes), tag size (10 to 16 bytes), prefix variant. */
public final class AesCmacParameters extends Parameters {
    public final int keySizeBytes;
    public final int tagSizeBytes;
    public final HmacVariant variant;

    public AesCmacParameters(int keySizeBytes, int tagSizeBytes, HmacVariant variant) throws InvalidAlgorithmParameterException {
        // Only 16 or 32 bytes pass; 24, though a valid AES size, is rejected.
        if (keySizeBytes != 16 && keySizeBytes != 32) {
            throw new InvalidAlgorithmParameterException("Invalid key size " + keySizeBytes + "; only 128-bit and 256-bit AES keys are supported");
        }
        // Inclusive range: 10 and 16 pass, 9 and 17 throw.
        if (tagSizeBytes < 10 || tagSizeBytes > 16) {
            throw new InvalidAlgorithmParameterException("Invalid tag size " + tagSizeBytes + "; must be between 10 and 16 bytes");
        }
        this.keySizeBytes = keySizeBytes;
        this.tagSizeBytes = tagSizeBytes;
        this.variant = variant;
    }

    /**
     * Only NO_PREFIX keys are created without an id.
     */
    @Override
    public boolean hasIdRequirement() {
        return variant != HmacVariant.NO_PREFIX;
    }
}
