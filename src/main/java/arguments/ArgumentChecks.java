package arguments;

public final class ArgumentChecks {
    /** Always throws: the caller's argument is refused with {@code message}. */
    public static void reject(String message) {
        // IllegalArgumentException is unchecked, so callers need no throws clause.
        throw new IllegalArgumentException(message);
    }
}
