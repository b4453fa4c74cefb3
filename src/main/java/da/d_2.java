package da;

import kotlinx.coroutines.Dispatchers;

/** Holds the IO dispatcher. */
public final class d_2 {
    public static final e_2 c = new e_2(Dispatchers.getIO());

    private d_2() {
    }
}
