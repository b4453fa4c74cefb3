/*
 * Replacing or clearing a stored model calls its onCleared.
 */
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;

/** View models of one owner, by key. */
public class ViewModelStore {
    private final HashMap<String, ViewModel> map = new HashMap<>();

    public final void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        // Putting the same object again leaves it uncleared.
        if (old != null && old != viewModel) {
            old.clear();
        }
    }

    public final ViewModel get(String key) {
        return map.get(key);
    }

    public final void clear() {
        // Iterates a copy, so a clear that changes the map can't break the loop.
        for (ViewModel vm : new ArrayList<>(map.values())) {
            vm.clear();
        }
        map.clear();
    }
}
