/*
 * Reads a key template message by field number: the type URL is decoded as UTF-8, the value is the
 * serialized key format, and the prefix type maps a stored number onto the enum.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import java.nio.charset.StandardCharsets;

/** KeyTemplate proto: 1 type_url, 2 value (the serialized key format), 3 output_prefix_type. */
public final class KeyTemplate extends GeneratedMessageLite {
    public static KeyTemplateBuilder newBuilder() {
        return new KeyTemplateBuilder(new KeyTemplate());
    }

    public String getTypeUrl() {
        return new String(bytes(1).toByteArray(), StandardCharsets.UTF_8);
    }

    public ByteString getValue() {
        return bytes(2);
    }

    public OutputPrefixType getOutputPrefixType() {
        long n = num(3);
        // A stored number past the last constant, such as 7 against five constants, reads as
        // UNKNOWN_PREFIX instead of failing.
        return n < OutputPrefixType.values().length ? OutputPrefixType.values()[(int) n] : OutputPrefixType.UNKNOWN_PREFIX;
    }
}
