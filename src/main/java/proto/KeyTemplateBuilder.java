/*
 * Fills a KeyTemplate field by field, in the same way KeyTemplate reads them back: the type URL as
 * UTF-8 bytes and the prefix type as its ordinal widened to long. Each setter returns the builder
 * so calls chain.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import java.nio.charset.StandardCharsets;

public final class KeyTemplateBuilder extends GeneratedMessageLite.Builder {
    KeyTemplateBuilder(KeyTemplate template) {
        super(template);
    }

    public KeyTemplateBuilder setTypeUrl(String typeUrl) {
        byte[] url = typeUrl.getBytes(StandardCharsets.UTF_8);
        return put(1, ByteString.copyFrom(url, 0, url.length));
    }

    public KeyTemplateBuilder setValue(ByteString value) {
        return put(2, value);
    }

    public KeyTemplateBuilder setOutputPrefixType(OutputPrefixType type) {
        return put(3, (long) type.ordinal());
    }

    private KeyTemplateBuilder put(int number, Object value) {
        // Runs before each write so that the builder holds its own instance to change.
        copyOnWrite();
        ((KeyTemplate) instance).set(number, value);
        return this;
    }
}
