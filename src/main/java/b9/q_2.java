package b9;

import java.util.List;

/** The shared empty list. */
public final class q_2 {
    public static final List a = kotlin.collections.CollectionsKt.emptyList();

    private q_2() {
    }
}
