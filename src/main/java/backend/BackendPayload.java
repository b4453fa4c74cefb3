package backend;

/** The body of a batch upload to a backend URL. */
public final class BackendPayload {
    /**
     * The array is stored as given, not copied, so later changes by the caller show through.
     */
    public final byte[] body;

    public BackendPayload(byte[] body) {
        this.body = body;
    }
}
