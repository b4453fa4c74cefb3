package logging;

import android.util.Log;

public final class Diagnostics {
    private Diagnostics() {
    }

    /** Reports a value the caller cannot handle and goes on: the caller falls back to its default. */
    public static void report(String message) {
        // Goes straight to Android's log at error level, so it is written even when SDK logging is
        // turned off.
        Log.e("Diagnostics", message);
    }
}
