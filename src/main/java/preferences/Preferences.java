/*
 * Wraps a key-to-value map of preferences, and takes equality, hash code and text from that map.
 * Two instances with equal maps are therefore interchangeable as map keys or set entries.
 */
package preferences;

import java.util.Collections;
import java.util.Map;

/** Preferences: values by key. Equal when their maps are. */
public abstract class Preferences {
    public final Map<PreferencesKey, Object> values;

    protected Preferences(Map<PreferencesKey, Object> values) {
        this.values = values;
    }

    public final Map<PreferencesKey, Object> asMap() {
        // Callers get a read-only view, but writes to the underlying map still show through it.
        return Collections.unmodifiableMap(values);
    }

    public final Object get(PreferencesKey key) {
        return values.get(key);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Preferences && values.equals(((Preferences) other).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
