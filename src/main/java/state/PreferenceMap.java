/*
 * Preference values that can be edited in place until their frozen flag is set. Each edit first
 * checks that flag and throws IllegalStateException when it is set; otherwise it changes the
 * values map it inherits from Preferences.
 */
package state;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;

import preferences.Preferences;
import preferences.PreferencesKey;

/**
 * Mutable preferences. Once frozen (handed back to the store) they refuse further edits, so data
 * already stored cannot change behind the store's back.
 */
public final class PreferenceMap extends Preferences {
    /**
     * Starts with startFrozen; an AtomicBoolean so a flag set on one thread is seen by edits on
     * another.
     */
    public final Lazy<AtomicBoolean> frozen;

    public PreferenceMap(Map<PreferencesKey, Object> values, boolean startFrozen) {
        super(values);
        this.frozen = LazyKt.lazyOf(new AtomicBoolean(startFrozen));
    }

    private void checkNotFrozen() {
        if (frozen.getValue().get()) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    public void set(PreferencesKey key, Object value) {
        checkNotFrozen();
        // A null value means the key is removed, not stored as null.
        if (value == null) {
            values.remove(key);
        } else {
            // A Set is copied into an unmodifiable LinkedHashSet, keeping its order, so later
            // changes to the caller's set or the stored set cannot alter the stored value.
            values.put(key, value instanceof java.util.Set
                    ? java.util.Collections.unmodifiableSet(new java.util.LinkedHashSet<>((java.util.Set<?>) value)) : value);
        }
    }

    public Object remove(PreferencesKey key) {
        checkNotFrozen();
        return values.remove(key);
    }

    public void clear() {
        checkNotFrozen();
        values.clear();
    }
}
