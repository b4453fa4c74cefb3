package androidx.savedstate;

import android.os.Bundle;

/** Gives the state to keep under its key when the owner saves. */
public interface SavedStateProvider {
    /**
     * Called once per registered provider on every performSave, in registration order.
     */
    Bundle saveState();
}
