package t1;

import java.util.LinkedHashSet;
import java.util.Set;

/** a: the marker set meaning "migrate every key" (compared by identity). */
public final class j_2 {
    public static final Set<String> a = new LinkedHashSet<>();

    private j_2() {
    }
}
