package emojimeta;

import flatbuffer.EmojiMetadataItem;
import flatbuffer.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The root table of the emoji metadata: field 6 is the vector of items. */
public final class EmojiMetadataList extends Table {
    /** Reads the root table of a metadata buffer. */
    public EmojiMetadataList(ByteBuffer data) {
        data.order(ByteOrder.LITTLE_ENDIAN);
        // Sets the caller's buffer to little-endian, as FlatBuffers requires. The first int is the
        // root table's offset from position: position 8 and value 12 put the table at 20.
        init(data.getInt(data.position()) + data.position(), data);
    }

    /** Points {@code item} at entry {@code index} and returns it. */
    public EmojiMetadataItem item(EmojiMetadataItem item, int index) {
        // Each vector entry is a 4-byte offset relative to the entry itself.
        int o = vector(fieldOffset(6)) + index * 4;
        item.init(o + buffer.getInt(o), buffer);
        return item;
    }
}
