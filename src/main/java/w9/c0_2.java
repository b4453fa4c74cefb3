package w9;

import kotlinx.coroutines.Dispatchers;

/** Holds the Default dispatcher. */
public final class c0_2 {
    public static final da.e_2 a = new da.e_2(Dispatchers.getDefault());

    private c0_2() {
    }
}
