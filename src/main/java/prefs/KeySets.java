package prefs;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Compare with ==, since ALL is empty and equals would match any empty set.
 */
public final class KeySets {
    /** Every key: the marker set meaning "migrate every key" (compared by identity). */
    public static final Set<String> ALL = new LinkedHashSet<>();

    private KeySets() {
    }
}
