package serialization;

import internal.KeyParser;

/** A key parser registered for the type URL {@code identifier}. */
public final class KeyDecoder {
    /**
     * parseKey finds this decoder by the serialization's type URL.
     */
    public final String identifier;
    public final KeyParser parser;

    public KeyDecoder(String identifier, KeyParser parser) {
        this.identifier = identifier;
        this.parser = parser;
    }
}
