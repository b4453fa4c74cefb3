package serialization;

import internal.ParametersParser;

/** A parameters parser registered for the type URL {@code identifier}. */
public final class ParamsDecoder {
    /**
     * parseParameters finds this decoder by the key template's type URL.
     */
    public final String identifier;
    public final ParametersParser parser;

    public ParamsDecoder(String identifier, ParametersParser parser) {
        this.identifier = identifier;
        this.parser = parser;
    }
}
