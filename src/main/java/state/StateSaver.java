package state;

import android.os.Bundle;

import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import androidx.savedstate.SavedStateProvider;

/**
 * Keeps the page callback waiting for an app's result, so a recreated screen still answers it
 * (ui.ContextListener puts it back).
 */
public final class StateSaver implements SavedStateProvider {
    public final BelreBexActivity activity;

    public StateSaver(BelreBexActivity activity) {
        this.activity = activity;
    }

    @Override
    public Bundle saveState() {
        // The keys "callback" and "context" must match what ui.ContextListener reads back.
        Bundle state = new Bundle();
        // A null field is stored as a null entry and comes back as null.
        state.putString("callback", activity.callback);
        state.putString("context", activity.context);
        return state;
    }
}
