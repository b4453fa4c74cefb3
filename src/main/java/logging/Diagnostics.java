package logging;

public final class Diagnostics {
    private Diagnostics() {
    }

    /** Reports a value the caller cannot handle: throws, so the channel answers with an error. */
    public static void report(String message) {
        throw new IllegalArgumentException(message);
    }
}
