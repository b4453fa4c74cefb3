/*
 * Takes the four maps a registry builder holds, copies each one and wraps it read-only, so later
 * changes to the builder never reach the snapshot. Parsing looks up a decoder by DecoderIndex,
 * which pairs the serialization class with the type URL, and hands the serialization to that
 * decoder's parser. A missing entry throws GeneralSecurityException naming the type URL.
 */
package serialization;

import app.core.SharedHelper;
import internal.ProtoKeySerialization;
import internal.ProtoParametersSerialization;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import keys.Key;
import primitives.Parameters;

/** A frozen serialization registry: parsers by DecoderIndex. */
public final class RegistrySnapshot {
    public final Map<Object, Object> keyEncoders;
    public final Map<Object, Object> keyDecoders;
    public final Map<Object, Object> paramsEncoders;
    public final Map<Object, Object> paramsDecoders;

    /** Freezes the maps of a registry builder (SharedHelper variant 4). */
    @SuppressWarnings("unchecked")
    public RegistrySnapshot(SharedHelper builder) {
        // getPrimary through getQuaternary fill key encoders, key decoders, parameter encoders and
        // parameter decoders, in that order. Swapping any two would make lookups miss.
        keyEncoders = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.getPrimary()));
        keyDecoders = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.getSecondary()));
        paramsEncoders = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.getTertiary()));
        paramsDecoders = Collections.unmodifiableMap(new HashMap<>((Map<Object, Object>) builder.getQuaternary()));
    }

    public Key parseKey(ProtoKeySerialization serialization) throws GeneralSecurityException {
        // Record equality compares both the class and the type URL, so a key parser never answers
        // a parameters lookup for the same URL.
        KeyDecoder decoder = (KeyDecoder) keyDecoders.get(new DecoderIndex(ProtoKeySerialization.class, serialization.typeUrl));
        if (decoder == null) {
            throw new GeneralSecurityException("No Key Parser for requested key type " + serialization.typeUrl + " available");
        }
        return decoder.parser.parseKey(serialization);
    }

    public Parameters parseParameters(ProtoParametersSerialization serialization) throws GeneralSecurityException {
        String typeUrl = serialization.keyTemplate.getTypeUrl();
        ParamsDecoder decoder = (ParamsDecoder) paramsDecoders.get(new DecoderIndex(ProtoParametersSerialization.class, typeUrl));
        if (decoder == null) {
            throw new GeneralSecurityException("No Parameters Parser for requested key type " + typeUrl + " available");
        }
        return decoder.parser.parseParameters(serialization);
    }
}
