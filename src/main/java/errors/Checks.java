package errors;

public final class Checks {
    private Checks() {
    }

    /** Fails with the message followed by the value. */
    public static void failWithValue(Object value, String message) {
        // Always throws; for example, (42, "bad: ") gives the message "bad: 42".
        throw new IllegalStateException(message + value);
    }
}
