package androidx.lifecycle;

/** Merged task by kind; 13: writes the user data (user id) of a crash-reporting UserMetadata to disk if it changed. */
public final class l0_2 implements Runnable {
    public final int kind;
    public final Object a;

    public l0_2(int kind, Object target) {
        this.kind = kind;
        this.a = target;
    }

    @Override
    public void run() {
        ((metadata.UserMetadata) a).serializeUserDataIfNeeded();
    }
}
