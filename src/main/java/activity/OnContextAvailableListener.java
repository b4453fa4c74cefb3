package activity;

import android.content.Context;

/** Told once the activity has its context (at the start of onCreate). */
public interface OnContextAvailableListener {
    /**
     * This is given the activity itself, and a listener added later is told as soon as it is
     * added.
     */
    void onContextAvailable(Context context);
}
