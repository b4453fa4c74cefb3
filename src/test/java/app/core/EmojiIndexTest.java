package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import emojimeta.EmojiMetadataList;
import emojitext.EmojiNode;
import emojitext.EmojiRasterizer;

/** The emoji metadata index (SharedHelper 22) over a FlatBuffers metadata list. */
@RunWith(RobolectricTestRunner.class)
public class EmojiIndexTest {
    /** A list (field 6) of items {id (field 4), codepoints (field 16, left out when none)...}. */
    private static EmojiMetadataList metadata(int[]... entries) {
        ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 12);
        b.putShort(4, (short) 8).putShort(6, (short) 8).putShort(8, (short) 0).putShort(10, (short) 4);
        b.putInt(12, 8).putInt(16, 4).putInt(20, entries.length);
        int p = 24 + 4 * entries.length;
        for (int i = 0; i < entries.length; i++) {
            int[] e = entries[i];
            int t = p + 20;
            b.putShort(p, (short) 18).putShort(p + 2, (short) 12).putShort(p + 4, (short) 4);
            b.putShort(p + 16, (short) (e.length > 1 ? 8 : 0));
            b.putInt(24 + 4 * i, t - (24 + 4 * i));
            b.putInt(t, 20).putInt(t + 4, e[0]).putInt(t + 8, 4).putInt(t + 12, e.length - 1);
            for (int k = 1; k < e.length; k++) {
                b.putInt(t + 12 + 4 * k, e[k]);
            }
            p = t + 16 + 4 * (e.length - 1);
        }
        return new EmojiMetadataList(b);
    }

    @Test
    public void entriesAreIndexedByTheirCodepoints() {
        SharedHelper repo = new SharedHelper(Typeface.DEFAULT, metadata(
                new int[] {0x1F44D, 0x1F44D}, new int[] {0x2764, 0x1F44D, 0x1F3FB}, new int[] {0x1F600, 0x1F600}));
        assertArrayEquals(("\uD83D\uDC4D" + "\u2764\u0000" + "\uD83D\uDE00").toCharArray(), (char[]) repo.getSecondary());
        EmojiNode root = (EmojiNode) repo.getTertiary();
        EmojiRasterizer thumb = root.get(0x1F44D).getData();
        EmojiRasterizer toned = root.get(0x1F44D).get(0x1F3FB).getData();
        assertEquals(0x1F44D, thumb.getCodepointAt(0));
        assertEquals(0x1F3FB, toned.getCodepointAt(1));
        assertEquals(0x1F600, root.get(0x1F600).getData().getCodepointAt(0));
        assertNull(root.get(0x2764));
    }

    @Test
    public void entryWithoutCodepointsFails() {
        try {
            new SharedHelper(Typeface.DEFAULT, metadata(new int[] {0x1F600, 0x1F600}, new int[] {0x2764}));
            fail("no codepoints accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("invalid metadata codepoint length", e.getMessage());
        }
    }
}
