/*
 * Immutable response result holding a code, a message and a success flag; the constructor takes
 * the flag last.
 */
package network;

public final class ResponseStatus {
    public final boolean success;
    public final int code;
    public final String message;

    public ResponseStatus(int code, String message, boolean success) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
