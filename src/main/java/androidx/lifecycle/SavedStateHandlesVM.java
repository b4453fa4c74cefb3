package androidx.lifecycle;

import java.util.LinkedHashMap;

/** Keeps the saved-state handles of one owner, by key. */
public final class SavedStateHandlesVM extends ViewModel {
    /**
     * Handles are kept in insertion order, keyed by their registry key.
     */
    public final LinkedHashMap<String, SavedStateHandle> handles = new LinkedHashMap<>();
}
