/*
 * Carries the AES and HMAC key holders of one key with its parameters. Unlike AesSivKey, the
 * output prefix is stored as passed rather than computed from parameters.variant, so the caller
 * must supply one that matches idRequirement.
 */
package aead;

import bytes.ImmutableBytes;
import holders.ValueHolder;
import keys.Key;

/** An AES-CTR-HMAC key: both key byte holders, the output prefix and the id. */
public final class CtrHmacAeadKey implements Key {
    public final CtrHmacAeadParameters parameters;
    public final ValueHolder aesKeyBytes;
    public final ValueHolder hmacKeyBytes;
    public final ImmutableBytes outputPrefix;
    public final Integer idRequirement;

    public CtrHmacAeadKey(CtrHmacAeadParameters parameters, ValueHolder aesKeyBytes, ValueHolder hmacKeyBytes, ImmutableBytes outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.aesKeyBytes = aesKeyBytes;
        this.hmacKeyBytes = hmacKeyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }
}
