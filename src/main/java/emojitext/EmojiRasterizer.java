package emojitext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import app.core.SharedHelper;
import emojimeta.EmojiMetadataList;
import flatbuffer.EmojiMetadataItem;

/** One emoji of a metadata index (SharedHelper variant 22): its metadata and how to draw it. */
public final class EmojiRasterizer {
    private final SharedHelper repo;
    private final int index;

    public EmojiRasterizer(SharedHelper repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public EmojiMetadataItem metadataItem() {
        return ((EmojiMetadataList) repo.getPrimary()).item(new EmojiMetadataItem(), index);
    }

    public int getCodepointAt(int position) {
        return metadataItem().codepoint(position);
    }

    /** Draws the emoji's glyph (its id chars in the emoji font) with its baseline at (x, y). */
    public void draw(Canvas canvas, float x, float y, Paint paint) {
        Typeface old = paint.getTypeface();
        paint.setTypeface((Typeface) repo.getQuaternary());
        char[] chars = (char[]) repo.getSecondary();
        // Each emoji has two chars at index*2. A high surrogate means both chars form one
        // codepoint; otherwise only the first is drawn. Index 3 reads chars 6 and 7.
        canvas.drawText(chars, index * 2, Character.isHighSurrogate(chars[index * 2]) ? 2 : 1, x, y, paint);
        // Restores the caller's typeface, leaving the paint as it was.
        paint.setTypeface(old);
    }
}
