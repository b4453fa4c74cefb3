/*
 * Gives typed access to the AES-SIV key format message, whose fields are addressed by proto field
 * number: 1 is the key size and 2 the version. Sizes are widened to long when set and narrowed
 * back to int when read, and newBuilder wraps a fresh empty instance.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

/** AesSivKeyFormat proto: 1 key_size, 2 version. */
public final class AesSivKeyFormat extends GeneratedMessageLite {
    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new AesSivKeyFormat());
    }

    public static void setKeySize(AesSivKeyFormat format, int keySize) {
        format.set(1, (long) keySize);
    }

    public static AesSivKeyFormat parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return parse(new AesSivKeyFormat(), data);
    }

    public int getKeySize() {
        return (int) num(1);
    }

    public int getVersion() {
        return (int) num(2);
    }
}
