package api;

/** Holds the request waiting for the next event (null when none). */
public final class RequestHolder {
    public Request request;
}
