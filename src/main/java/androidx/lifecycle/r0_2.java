package androidx.lifecycle;

/** b: first API level whose activities report their lifecycle through activity callbacks. */
public final class r0_2 {
    public static final int b = 29;

    private r0_2() {
    }
}
