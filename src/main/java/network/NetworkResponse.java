package network;

/** What one HTTP exchange gave: success is a 2xx code; a failed connection has code -1. */
public final class NetworkResponse {
    public final boolean success;
    public final int code;
    public final String body;

    /**
     * The argument order differs from the field order: code, body, then success.
     */
    public NetworkResponse(int code, String body, boolean success) {
        this.success = success;
        this.code = code;
        this.body = body;
    }
}
