package b9;

import java.util.List;

/** Collection helpers of the Kotlin runtime. */
public final class i {
    private i() {
    }

    /** Read-only copy of the elements (toList). */
    public static List O(Iterable items) {
        return kotlin.collections.CollectionsKt.toList(items);
    }
}
