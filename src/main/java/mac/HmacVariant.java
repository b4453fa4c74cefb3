package mac;

import bytes.ImmutableBytes;
import internal.OutputPrefixes;

/** How MAC tags are prefixed; LEGACY also appends a zero byte to the data before the MAC. */
public enum HmacVariant {
    TINK, CRUNCHY, LEGACY, NO_PREFIX;

    public ImmutableBytes prefix(Integer id) {
        // CRUNCHY and LEGACY share the legacy prefix. NO_PREFIX gives the empty prefix and ignores
        // id.
        return this == TINK ? OutputPrefixes.tinkPrefix(id) : this == NO_PREFIX ? OutputPrefixes.EMPTY : OutputPrefixes.legacyPrefix(id);
    }
}
