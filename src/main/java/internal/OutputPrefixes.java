package internal;

import bytes.ImmutableBytes;
import java.nio.ByteBuffer;

/** Output prefixes: TINK is 0x01 and the 4-byte id, LEGACY/CRUNCHY 0x00 and the id, RAW none. */
public final class OutputPrefixes {
    /**
     * Prefix for RAW keys: no bytes are added.
     */
    public static final ImmutableBytes EMPTY = ImmutableBytes.copyFrom(new byte[0]);

    public static ImmutableBytes tinkPrefix(Integer id) {
        // ByteBuffer defaults to big-endian, so id 0x01020304 gives the bytes 01 01 02 03 04.
        return ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 1).putInt(id).array());
    }

    public static ImmutableBytes legacyPrefix(Integer id) {
        return ImmutableBytes.copyFrom(ByteBuffer.allocate(5).put((byte) 0).putInt(id).array());
    }

    /**
     * Aliases with the same results as the prefix methods.
     */
    public static ImmutableBytes tink(Integer id) {
        return tinkPrefix(id);
    }

    public static ImmutableBytes legacy(Integer id) {
        return legacyPrefix(id);
    }
}
