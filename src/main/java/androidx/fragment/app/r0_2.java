package androidx.fragment.app;

/** A result request a fragment started: who started it (a) and its own request code (b). */
public final class r0_2 {
    public final String a;
    public final int b;

    public r0_2(String who, int requestCode) {
        this.a = who;
        this.b = requestCode;
    }
}
