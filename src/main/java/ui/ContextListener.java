/*
 * When the screen's context becomes available, the listener reads the saved-state bundle stored
 * under "androidx:appcompat" and copies its callback and context strings back onto the activity.
 */
package ui;

import android.content.Context;
import android.os.Bundle;

import activity.OnContextAvailableListener;

import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

/** Puts back what state.StateSaver kept when the screen is recreated. */
public final class ContextListener implements OnContextAvailableListener {
    public final BelreBexActivity activity;

    public ContextListener(BelreBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // The consume call returns null when nothing was saved, for example on first launch.
        Bundle state = activity.getSavedStateRegistry().consumeRestoredStateForKey("androidx:appcompat");
        if (state != null) {
            // These keys match the keys StateSaver writes.
            activity.callback = state.getString("callback");
            activity.context = state.getString("context");
        }
    }
}
