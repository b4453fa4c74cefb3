package androidx.fragment.app;

/** A result request a fragment started: who started it and its own request code. */
public final class LaunchedFragmentInfo {
    public final String who;
    /**
     * The fragment's own code, not REQUEST_CODE.
     */
    public final int requestCode;

    public LaunchedFragmentInfo(String who, int requestCode) {
        this.who = who;
        this.requestCode = requestCode;
    }
}
