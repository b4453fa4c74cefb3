package api;

/** Told of an event; the handler then sends any request that was waiting for it. */
public interface DisplayCallback {
    void processEvent(Object event);
}
