/*
 * Serializes values into one self-describing byte message and reads them back. encodeMessage
 * writes recursively into a growing stream, then copies it into a direct buffer. decodeMessage
 * reads the same tags from the buffer's position. Each value is a tag byte; strings, bytes, lists
 * and maps add a compact length before their payload. Writer and reader must agree on tags, length
 * forms and double padding, or decoding goes out of step.
 */
package model;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import maps.TilePoint;

/**
 * The map callbacks' message codec: the engine's standard binary format (little endian, type byte,
 * then the value) for null, booleans, numbers, strings, bytes, lists and maps, plus TilePoint as
 * custom type 129. Other custom types read back as their field list.
 */
public final class CodecFactory {
    private CodecFactory() {
    }

    public static CodecFactory create() {
        return new CodecFactory();
    }

    public ByteBuffer encodeMessage(Object message) {
        // A null message gives a null buffer rather than an encoded null tag, and decodeMessage
        // mirrors this.
        if (message == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, message);
        ByteBuffer buffer = ByteBuffer.allocateDirect(out.size());
        // flip sets the limit to the written length and the position to zero, so the reader starts
        // at the first tag.
        buffer.put(out.toByteArray()).flip();
        return buffer;
    }

    public Object decodeMessage(ByteBuffer message) {
        if (message == null) return null;
        // The reads below rely on little endian to match le(), and this changes the caller's
        // buffer order too.
        message.order(ByteOrder.LITTLE_ENDIAN);
        return read(message);
    }

    /**
     * Lengths under 254 take one byte, 254 marks a two-byte length up to 65535, and 255 marks a
     * four-byte one. For example, 300 is written as 254, 44, 1.
     */
    private static void size(ByteArrayOutputStream out, int n) {
        if (n < 254) {
            out.write(n);
        } else if (n <= 0xffff) {
            out.write(254);
            out.write(n);
            out.write(n >>> 8);
        } else {
            out.write(255);
            le(out, n, 4);
        }
    }

    private static void le(ByteArrayOutputStream out, long v, int bytes) {
        // write(int) keeps only the low eight bits, so each pass emits the next byte, lowest
        // first.
        for (int i = 0; i < bytes; i++) out.write((int) (v >>> (8 * i)));
    }

    private static void write(ByteArrayOutputStream out, Object v) {
        if (v == null) {
            out.write(0);
        } else if (v instanceof Boolean) {
            out.write((Boolean) v ? 1 : 2);
        } else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            out.write(3);
            le(out, ((Number) v).intValue(), 4);
        } else if (v instanceof Long) {
            out.write(4);
            le(out, (Long) v, 8);
        } else if (v instanceof Number) {
            out.write(6);
            // Doubles sit on an 8-byte boundary of the message.
            while (out.size() % 8 != 0) out.write(0);
            // Padding counts from the start of this message. A double at offset 0 writes its tag,
            // then seven zeros, and the value starts at byte 8.
            le(out, Double.doubleToLongBits(((Number) v).doubleValue()), 8);
        } else if (v instanceof String) {
            byte[] b = ((String) v).getBytes(StandardCharsets.UTF_8);
            out.write(7);
            // The length is the UTF-8 byte count, not the character count.
            size(out, b.length);
            out.write(b, 0, b.length);
        } else if (v instanceof byte[]) {
            out.write(8);
            size(out, ((byte[]) v).length);
            out.write((byte[]) v, 0, ((byte[]) v).length);
        } else if (v instanceof List) {
            out.write(12);
            size(out, ((List<?>) v).size());
            // Elements are written recursively, so nesting works, but an unsupported element
            // throws partway through.
            for (Object item : (List<?>) v) write(out, item);
        } else if (v instanceof Map) {
            out.write(13);
            size(out, ((Map<?, ?>) v).size());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                // Keys and values alternate, in the map's iteration order.
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else if (v instanceof TilePoint) {
            out.write(129);
            // A TilePoint is its tag followed by its list form, encoded as an ordinary list.
            write(out, ((TilePoint) v).toList());
        } else {
            throw new IllegalArgumentException("Unsupported value: '" + v + "' of type '" + v.getClass() + "'");
        }
    }

    private static int size(ByteBuffer in) {
        int n = in.get() & 0xff;
        // This mirrors the writer: 254 reads an unsigned two-byte char, and 255 reads a four-byte
        // int.
        return n < 254 ? n : n == 254 ? in.getChar() : in.getInt();
    }

    private static Object read(ByteBuffer in) {
        int type = in.get() & 0xff;
        switch (type) {
            case 0: return null;
            case 1: return true;
            case 2: return false;
            case 3: return in.getInt();
            case 4: return in.getLong();
            case 6:
                while (in.position() % 8 != 0) in.get();
                return in.getDouble();
            case 7:
            case 8: {
                byte[] b = new byte[size(in)];
                in.get(b);
                // Tags 7 and 8 share the length-prefixed read, and only 7 is decoded as UTF-8
                // text.
                return type == 7 ? new String(b, StandardCharsets.UTF_8) : b;
            }
            case 12: {
                int n = size(in);
                List<Object> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) list.add(read(in));
                return list;
            }
            case 13: {
                int n = size(in);
                Map<Object, Object> map = new HashMap<>();
                // The key is read before the value because Java evaluates arguments left to right.
                // A repeated key keeps its last value.
                for (int i = 0; i < n; i++) map.put(read(in), read(in));
                return map;
            }
            // The inner value must decode to a list, or the cast throws ClassCastException.
            case 129: return TilePoint.fromList((List<?>) read(in));
            default:
                // A tag above 129 is skipped and its inner value returned as is, so tag 130
                // followed by a list yields that list. Other unknown tags are rejected.
                if (type > 129) return read(in);
                throw new IllegalArgumentException("Message corrupted");
        }
    }
}
