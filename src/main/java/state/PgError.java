/*
 * Immutable holder for the message text of a PgError outcome delivered to the screen.
 */
package state;

public final class PgError {
    public final String message;

    public PgError(String message) {
        this.message = message;
    }
}
