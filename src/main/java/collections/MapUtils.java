/*
 * Builds insertion-ordered maps from key-value pairs; linkedMapOfPairs only delegates to mapOf.
 */
package collections;

import java.util.LinkedHashMap;
import tuples.BridgePair;

/** Maps built from pairs, keeping the pairs' order. */
public final class MapUtils {
    private MapUtils() {
    }

    public static LinkedHashMap mapOf(BridgePair... pairs) {
        LinkedHashMap map = new LinkedHashMap(pairs.length * 2);
        for (BridgePair pair : pairs) {
            // A repeated key keeps the position of its first pair but takes the value of the later
            // one.
            map.put(pair.key, pair.value);
        }
        return map;
    }

    public static LinkedHashMap linkedMapOfPairs(BridgePair... pairs) {
        return mapOf(pairs);
    }
}
