/*
 * A three-slot holder that, for kind 12, checks its slots and assembles them into an AES-SIV key
 * through build().
 */
package common;

import aead.AesSivKey;
import aead.AesSivParameters;
import bytes.ImmutableBytes;
import holders.ValueHolder;
import java.security.GeneralSecurityException;
import keys.Key;

/**
 * Three values. Kind 12 is the AES-SIV key builder: {@code third} the parameters, {@code first}
 * the key bytes holder, {@code second} the id requirement.
 */
public final class Triple {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    public Triple(int kind) {
        this.kind = kind;
    }

    public Key build() throws GeneralSecurityException {
        // Any kind other than 12 is rejected before the slots are cast.
        if (kind != 12) {
            throw new IllegalStateException("not a key builder: " + kind);
        }
        AesSivParameters parameters = (AesSivParameters) third;
        ValueHolder keyBytes = (ValueHolder) first;
        Integer id = (Integer) second;
        if (parameters == null || keyBytes == null) {
            throw new GeneralSecurityException("Cannot build without parameters and/or key material");
        }
        // The parameters' key size must equal the stored byte length; for example, 64-byte
        // parameters with a 32-byte key fail here.
        if (parameters.keySizeBytes != ((ImmutableBytes) keyBytes.value).data.length) {
            throw new GeneralSecurityException("Key size mismatch");
        }
        // An id must be present exactly when the parameters demand one; for example, id-requiring
        // parameters with a null id fail with the first message.
        if (parameters.hasIdRequirement() != (id != null)) {
            throw new GeneralSecurityException(id == null ? "Cannot create key without ID requirement with parameters with ID requirement" : "Cannot create key with ID requirement with parameters without ID requirement");
        }
        return new AesSivKey(parameters, keyBytes, id);
    }
}
