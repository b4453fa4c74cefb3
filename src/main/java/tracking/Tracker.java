package tracking;

import android.util.Log;

/** Reports the outcome of an app-intent launch. */
public final class Tracker {
    private Tracker() {
    }

    public static void track(String status, String detail) {
        // Goes only to logcat under the tag IntentTracker; nothing else records it.
        Log.i("IntentTracker", status + ": " + detail);
    }
}
