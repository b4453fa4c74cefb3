package api;

/** A request waiting to be sent, with what it carries. */
public class Request {
    /**
     * Final field: the reference is fixed at construction, but the object it points to may still
     * change.
     */
    public final Object payload;

    public Request(Object payload) {
        this.payload = payload;
    }
}
