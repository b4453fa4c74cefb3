package prefs;

import java.util.Set;

public final class KeySets {
    /** Every key: the same marker object the migration predicate checks. */
    public static final Set<String> ALL = t1.j_2.a;

    private KeySets() {
    }
}
