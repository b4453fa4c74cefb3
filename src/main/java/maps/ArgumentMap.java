package maps;

import java.util.HashMap;

/** Named arguments of a method-channel call. */
public final class ArgumentMap extends HashMap<String, Object> {
    public ArgumentMap(int capacity) {
        // A capacity of 0 or below becomes 1. HashMap would throw on a negative capacity.
        super(Math.max(capacity, 1));
    }
}
