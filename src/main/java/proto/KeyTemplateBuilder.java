package proto;

import com.google.crypto.tink.shaded.protobuf.h;
import com.google.crypto.tink.shaded.protobuf.i;
import com.google.crypto.tink.shaded.protobuf.u_2;
import java.nio.charset.StandardCharsets;

public final class KeyTemplateBuilder extends u_2 {
    KeyTemplateBuilder(KeyTemplate template) {
        super(template);
    }

    public KeyTemplateBuilder setTypeUrl(String typeUrl) {
        byte[] url = typeUrl.getBytes(StandardCharsets.UTF_8);
        return put(1, i.e(url, 0, url.length));
    }

    public KeyTemplateBuilder setValue(h value) {
        return put(2, value);
    }

    public KeyTemplateBuilder setOutputPrefixType(OutputPrefixType type) {
        return put(3, (long) type.ordinal());
    }

    private KeyTemplateBuilder put(int number, Object value) {
        e();
        ((KeyTemplate) b).set(number, value);
        return this;
    }
}
