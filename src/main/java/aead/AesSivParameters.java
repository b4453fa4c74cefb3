/*
 * Value type for AES-SIV settings, with equality and hash both built from the size and the
 * variant.
 */
package aead;

import primitives.Parameters;
import support.ParametersBuilder;

/** AES-SIV: the key size (32, 48 or 64 bytes, two AES keys) and the prefix variant. */
public final class AesSivParameters extends Parameters {
    public final int keySizeBytes;
    public final AeadVariant variant;

    public AesSivParameters(int keySizeBytes, AeadVariant variant) {
        this.keySizeBytes = keySizeBytes;
        this.variant = variant;
    }

    public static ParametersBuilder builder() {
        return new ParametersBuilder();
    }

    @Override
    public boolean hasIdRequirement() {
        return variant != AeadVariant.NO_PREFIX;
    }

    @Override
    public boolean equals(Object o) {
        // Two sets are equal when size and variant match; the id requirement follows from the
        // variant, so it needs no separate check.
        return o instanceof AesSivParameters p && p.keySizeBytes == keySizeBytes && p.variant == variant;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects hash alike; for example, 64 bytes gives
        // 64 * 31 = 1984 plus the variant's hash.
        return keySizeBytes * 31 + variant.hashCode();
    }
}
