package proto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.c0_2;
import com.google.crypto.tink.shaded.protobuf.h;
import com.google.crypto.tink.shaded.protobuf.o_2;
import com.google.crypto.tink.shaded.protobuf.u_2;

/** AesSivKey proto: 1 version, 2 key_value. */
public final class AesSivKeyProto extends GeneratedMessageLite {
    public static u_2 newBuilder() {
        return new u_2(new AesSivKeyProto());
    }

    public static void setKeyValue(AesSivKeyProto key, h value) {
        key.set(2, value);
    }

    public static AesSivKeyProto parseFrom(h data, o_2 registry) throws c0_2 {
        return parse(new AesSivKeyProto(), data);
    }

    public int getVersion() {
        return (int) num(1);
    }

    public h getKeyValue() {
        return bytes(2);
    }
}
