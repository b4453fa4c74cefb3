package b9;

import java.util.Collection;

public final class k_2 {
    private k_2() {
    }

    /** The size of a collection, or the given default for any other iterable. */
    public static int I(Iterable items, int fallback) {
        return items instanceof Collection ? ((Collection) items).size() : fallback;
    }
}
