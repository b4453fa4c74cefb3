// Stand-in for the shaded protobuf runtime's message base: fields by number in proto3 wire format,
// varints and length-delimited values only (all that the key protos use). Unknown numbers are
// skipped when parsing.
package com.google.crypto.tink.shaded.protobuf;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class GeneratedMessageLite implements Cloneable {
    /** Index = field number; a Long for varints, a ByteString for bytes, strings and messages. */
    Object[] fields = new Object[8];

    public long num(int number) {
        return fields[number] instanceof Long v ? v : 0;
    }

    public ByteString bytes(int number) {
        return fields[number] instanceof ByteString v ? v : new ByteString(new byte[0]);
    }

    public void set(int number, Object value) {
        fields[number] = value;
    }

    /** Default values are left out, as proto3 does. */
    public ByteString toByteString() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int n = 1; n < fields.length; n++) {
            if (fields[n] instanceof Long v && v != 0) {
                varint(out, n << 3);
                varint(out, v);
            } else if (fields[n] instanceof ByteString v && v.size() > 0) {
                varint(out, n << 3 | 2);
                varint(out, v.size());
                out.writeBytes(v.bytes);
            }
        }
        return new ByteString(out.toByteArray());
    }

    public static <T extends GeneratedMessageLite> T parse(T message, ByteString data) throws InvalidProtocolBufferException {
        byte[] b = data.bytes;
        int[] pos = {0};
        while (pos[0] < b.length) {
            long tag = readVarint(b, pos);
            int number = (int) (tag >>> 3);
            Object value;
            if ((tag & 7) == 0) {
                value = readVarint(b, pos);
            } else if ((tag & 7) == 2) {
                long length = readVarint(b, pos);
                if (length < 0 || length > b.length - pos[0]) {
                    throw new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly");
                }
                value = new ByteString(Arrays.copyOfRange(b, pos[0], pos[0] += (int) length));
            } else {
                // Wire types 1, 3, 4 and 5 (fixed64, groups, fixed32) are valid protobuf but are
                // rejected here, where the protobuf runtime would read or skip them.
                throw new InvalidProtocolBufferException("Protocol message tag had invalid wire type.");
            }
            if (number == 0) {
                throw new InvalidProtocolBufferException("Protocol message contained an invalid tag (zero).");
            }
            // Numbers beyond the fields array are dropped rather than kept as unknown fields as
            // the protobuf runtime does, so re-serializing loses them. A repeated number keeps
            // only its last value, whereas protobuf merges repeated embedded messages.
            if (number < message.fields.length) {
                message.fields[number] = value;
            }
        }
        return message;
    }

    GeneratedMessageLite copy() {
        try {
            GeneratedMessageLite copy = (GeneratedMessageLite) clone();
            copy.fields = fields.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        while ((v & ~0x7FL) != 0) {
            out.write((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static long readVarint(byte[] b, int[] pos) throws InvalidProtocolBufferException {
        long v = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) {
                throw new InvalidProtocolBufferException("While parsing a protocol message, the input ended unexpectedly");
            }
            int x = b[pos[0]++];
            v |= (long) (x & 0x7F) << shift;
            if (x >= 0) {
                return v;
            }
        }
        throw new InvalidProtocolBufferException("CodedInputStream encountered a malformed varint.");
    }

    /** A builder: copyOnWrite copies a message already handed out by build before it is changed. */
    public static class Builder {
        /** The message under construction. */
        public Object instance;
        private boolean built;

        public Builder(GeneratedMessageLite message) {
            instance = message;
        }

        public void copyOnWrite() {
            if (built) {
                instance = ((GeneratedMessageLite) instance).copy();
                built = false;
            }
        }

        public Object build() {
            built = true;
            return instance;
        }
    }
}
