/*
 * Each method always throws: fail throws IllegalStateException and failArgument throws
 * IllegalArgumentException, each carrying the message.
 */
package checks;

/** Kotlin's check/require failures. */
public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }
}
