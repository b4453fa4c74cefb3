package androidx.lifecycle;

import java.util.LinkedHashMap;

/** Keeps the saved-state handles of one owner, by key. */
public final class z0_2 extends ViewModel {
    public final LinkedHashMap<String, t0_2> a = new LinkedHashMap<>();
}
