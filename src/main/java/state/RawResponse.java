package state;

/** A pay-API answer with no collect, intent or redirect: handed back as it came. */
public final class RawResponse {
    /**
     * The response text as received; nothing here parses it.
     */
    public final String response;

    public RawResponse(String response) {
        this.response = response;
    }
}
