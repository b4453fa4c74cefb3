package aead;

import bytes.ImmutableBytes;
import internal.OutputPrefixes;

/** How ciphertexts of a key are prefixed. */
public enum AeadVariant {
    TINK, CRUNCHY, NO_PREFIX;

    public ImmutableBytes prefix(Integer id) {
        // TINK and CRUNCHY build a prefix from the id, while NO_PREFIX ignores the id.
        return this == TINK ? OutputPrefixes.tinkPrefix(id) : this == CRUNCHY ? OutputPrefixes.legacyPrefix(id) : OutputPrefixes.EMPTY;
    }
}
