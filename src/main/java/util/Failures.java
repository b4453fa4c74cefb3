/*
 * Holds one helper that always throws IllegalStateException with the given message, so it never
 * returns normally.
 */
package util;

public final class Failures {
    private Failures() {
    }

    public static void failIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
