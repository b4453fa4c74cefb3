/*
 * Collects a key size and a variant, then checks both in build() before creating AesSivParameters.
 */
package support;

import aead.AeadVariant;
import aead.AesSivParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** Builds AES-SIV parameters; the variant defaults to no prefix. */
public final class ParametersBuilder {
    /**
     * Null until a valid size is set; a rejected size leaves the earlier value in place.
     */
    private Integer keySizeBytes;
    public AeadVariant variant = AeadVariant.NO_PREFIX;

    public ParametersBuilder setKeySizeBytes(int size) throws GeneralSecurityException {
        // Only 32, 48 or 64 bytes are accepted; 16, for example, throws
        // InvalidAlgorithmParameterException.
        if (size != 32 && size != 48 && size != 64) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported", size));
        }
        keySizeBytes = size;
        return this;
    }

    public AesSivParameters build() throws GeneralSecurityException {
        if (keySizeBytes == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        // The variant is a public field, so a caller can set it to null after construction.
        if (variant == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        return new AesSivParameters(keySizeBytes, variant);
    }
}
