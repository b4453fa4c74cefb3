package proto;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.c0_2;
import com.google.crypto.tink.shaded.protobuf.h;
import com.google.crypto.tink.shaded.protobuf.o_2;
import com.google.crypto.tink.shaded.protobuf.u_2;

/** AesSivKeyFormat proto: 1 key_size, 2 version. */
public final class AesSivKeyFormat extends GeneratedMessageLite {
    public static u_2 newBuilder() {
        return new u_2(new AesSivKeyFormat());
    }

    public static void setKeySize(AesSivKeyFormat format, int keySize) {
        format.set(1, (long) keySize);
    }

    public static AesSivKeyFormat parseFrom(h data, o_2 registry) throws c0_2 {
        return parse(new AesSivKeyFormat(), data);
    }

    public int getKeySize() {
        return (int) num(1);
    }

    public int getVersion() {
        return (int) num(2);
    }
}
