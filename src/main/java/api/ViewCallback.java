package api;

/** A remote call: given the connected client and the completion to settle with its answer. */
public interface ViewCallback {
    void accept(Object client, Object completion);
}
