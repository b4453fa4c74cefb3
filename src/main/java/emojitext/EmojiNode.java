package emojitext;

import android.util.SparseArray;

/** A node of the emoji lookup trie: children by codepoint, an emoji where a sequence ends. */
public final class EmojiNode {
    private final SparseArray<EmojiNode> children;
    private EmojiRasterizer data;

    public EmojiNode(int defaultChildrenSize) {
        children = new SparseArray<>(defaultChildrenSize);
    }

    /**
     * Returns null when no stored sequence continues with this codepoint.
     */
    public EmojiNode get(int codepoint) {
        return children.get(codepoint);
    }

    public EmojiRasterizer getData() {
        return data;
    }

    /** Inserts {@code rasterizer} under its codepoints {@code start..end} (inclusive). */
    public void put(EmojiRasterizer rasterizer, int start, int end) {
        // Each level of recursion takes one codepoint, so trie depth equals the sequence length.
        int codepoint = rasterizer.getCodepointAt(start);
        EmojiNode node = children.get(codepoint);
        if (node == null) {
            node = new EmojiNode(1);
            children.put(codepoint, node);
        }
        // More codepoints remain; for example, start 0 and end 2 fill three levels.
        if (end > start) {
            node.put(rasterizer, start + 1, end);
        } else {
            // A later put of the same codepoints replaces the emoji stored here.
            node.data = rasterizer;
        }
    }
}
