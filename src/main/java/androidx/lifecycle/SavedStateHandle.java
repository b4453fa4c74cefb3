package androidx.lifecycle;

import android.os.Bundle;

import androidx.savedstate.SavedStateProvider;

/** Saved-state handle: values kept across recreation; savedStateProvider hands a copy to the saved-state registry. */
public final class SavedStateHandle {
    public final Bundle values;
    public final SavedStateProvider savedStateProvider;

    public SavedStateHandle(Bundle restored) {
        // A null restored bundle gives an empty one; otherwise values is a copy.
        Bundle values = restored == null ? new Bundle() : new Bundle(restored);
        this.values = values;
        // Each save gets a fresh copy, so later changes to values do not alter a bundle already
        // handed out.
        this.savedStateProvider = () -> new Bundle(values);
    }
}
