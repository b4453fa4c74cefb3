/*
 * Gives typed access to the AES-SIV key message: field 1 holds the version as a number and field 2
 * the raw key bytes as a ByteString. parseFrom fills a fresh instance from serialized bytes, and
 * newBuilder wraps an empty one for building.
 */
package proto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

/** AesSivKey proto: 1 version, 2 key_value. */
public final class AesSivKeyProto extends GeneratedMessageLite {
    public static GeneratedMessageLite.Builder newBuilder() {
        return new GeneratedMessageLite.Builder(new AesSivKeyProto());
    }

    public static void setKeyValue(AesSivKeyProto key, ByteString value) {
        key.set(2, value);
    }

    public static AesSivKeyProto parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return parse(new AesSivKeyProto(), data);
    }

    public int getVersion() {
        return (int) num(1);
    }

    public ByteString getKeyValue() {
        return bytes(2);
    }
}
