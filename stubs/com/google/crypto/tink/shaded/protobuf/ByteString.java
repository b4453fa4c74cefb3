// Stand-in for the shaded protobuf runtime's ByteString: an immutable byte string.
package com.google.crypto.tink.shaded.protobuf;

import java.util.Arrays;

public class ByteString {
    final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFrom(byte[] bytes, int offset, int length) {
        // Overrun pads zeros; protobuf throws.
        return new ByteString(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public int size() {
        return bytes.length;
    }

    /** A copy of the bytes. */
    public byte[] toByteArray() {
        return bytes.clone();
    }
}
