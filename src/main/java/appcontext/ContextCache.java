package appcontext;

import android.content.Context;

/** The application context, kept for code that runs without one (background messages). */
public final class ContextCache {
    /**
     * This is null until something assigns it, so readers must handle that.
     */
    public static Context applicationContext;
}
