package navigation;

import android.os.SystemClock;

/** Keeps count of back presses on the payment screen and when the last one came. */
public final class BackPressHandler {
    public int count;
    public long lastPressedAt;

    public void handle() {
        count++;
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so gaps
        // between presses stay valid.
        lastPressedAt = SystemClock.elapsedRealtime();
    }
}
