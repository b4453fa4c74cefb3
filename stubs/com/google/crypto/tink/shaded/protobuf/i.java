// Stand-in for the shaded protobuf runtime's ByteString factory (copyFrom).
package com.google.crypto.tink.shaded.protobuf;

import java.util.Arrays;

public final class i {
    public static h e(byte[] bytes, int offset, int length) {
        return new h(Arrays.copyOfRange(bytes, offset, offset + length));
    }
}
