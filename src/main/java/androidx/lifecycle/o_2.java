package androidx.lifecycle;

/** Lifecycle state; declaration order is the order compareTo uses (DESTROYED lowest). */
public enum o_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED;

    public boolean a(o_2 state) {
        return compareTo(state) >= 0;
    }
}
