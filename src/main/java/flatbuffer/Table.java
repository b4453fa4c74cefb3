package flatbuffer;

import java.nio.ByteBuffer;

/** A FlatBuffers table read in place from a little-endian buffer. */
public class Table {
    public ByteBuffer buffer;
    public int bufferPosition;

    public void init(int position, ByteBuffer buffer) {
        this.buffer = buffer;
        this.bufferPosition = position;
    }

    /** Offset of field slot {@code vtableOffset} from the table start, or 0 when absent. */
    public int fieldOffset(int vtableOffset) {
        // The table's first int is the signed distance back to its vtable, e.g. position 100
        // holding 8 gives vtable 92.
        int vtable = bufferPosition - buffer.getInt(bufferPosition);
        // The vtable's first short is its byte size; slots past it are absent fields and read as
        // 0.
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** Start of the vector whose field is at {@code offset} (past its length). */
    protected int vector(int offset) {
        offset += bufferPosition;
        // The stored int is relative to where it sits; the 4 skips the length prefix.
        return offset + buffer.getInt(offset) + 4;
    }
}
