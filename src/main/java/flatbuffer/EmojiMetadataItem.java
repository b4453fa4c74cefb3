package flatbuffer;

/** One emoji of the metadata: field 4 its id, field 16 its codepoint vector. */
public final class EmojiMetadataItem extends Table {
    public int codepoint(int index) {
        int o = fieldOffset(16);
        // Element i sits 4*i bytes past the vector start. An absent vector reads as 0.
        return o != 0 ? buffer.getInt(vector(o) + index * 4) : 0;
    }
}
