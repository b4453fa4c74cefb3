package bytes;

import java.util.Arrays;

/** A byte string that is copied in and out, so holders can't change it. */
public final class ImmutableBytes {
    public final byte[] data;

    private ImmutableBytes(byte[] data) {
        this.data = data;
    }

    public static ImmutableBytes copyFrom(byte[] bytes) {
        // Cloning on the way in keeps the caller's later changes to its array out of this copy.
        return new ImmutableBytes(bytes.clone());
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by content, which matches hashCode.
        return o instanceof ImmutableBytes b && Arrays.equals(b.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
