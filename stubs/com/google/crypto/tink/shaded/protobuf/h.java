// Stand-in for the shaded protobuf runtime's ByteString: an immutable byte string.
package com.google.crypto.tink.shaded.protobuf;

public class h {
    final byte[] bytes;

    h(byte[] bytes) {
        this.bytes = bytes;
    }

    public int size() {
        return bytes.length;
    }

    /** toByteArray: a copy. */
    public byte[] g() {
        return bytes.clone();
    }
}
