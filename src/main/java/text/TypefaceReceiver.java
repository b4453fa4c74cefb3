package text;

import android.graphics.Typeface;

/** Told when a requested font has been loaded. */
public interface TypefaceReceiver {
    /**
     * typeface is the loaded font, ready to set on a view.
     */
    void applyTypeface(Typeface typeface);
}
