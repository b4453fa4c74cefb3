package aead;

import primitives.Parameters;

/** AES-CTR with HMAC: the sizes of both keys and the prefix variant. */
public final class CtrHmacAeadParameters extends Parameters {
    /**
     * Sizes are in bytes and are not checked here.
     */
    public final int aesKeySizeBytes;
    public final int hmacKeySizeBytes;
    public final AeadVariant variant;

    public CtrHmacAeadParameters(int aesKeySizeBytes, int hmacKeySizeBytes, AeadVariant variant) {
        this.aesKeySizeBytes = aesKeySizeBytes;
        this.hmacKeySizeBytes = hmacKeySizeBytes;
        this.variant = variant;
    }

    @Override
    public boolean hasIdRequirement() {
        // Only NO_PREFIX needs no key id; TINK and CRUNCHY keys must carry one.
        return variant != AeadVariant.NO_PREFIX;
    }
}
