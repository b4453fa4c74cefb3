package arraymap;

import java.util.HashMap;

/** A small map (SimpleArrayMap's role); HashMap does the work. */
public class SmallArrayMap<K, V> extends HashMap<K, V> {
    public SmallArrayMap(int capacity) {
        // A capacity below 1 is raised to 1, so a negative size never reaches HashMap, which would
        // throw.
        super(Math.max(capacity, 1));
    }
}
