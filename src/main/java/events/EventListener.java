package events;

/** Hears coded events with an optional payload. */
public interface EventListener {
    /**
     * The payload is optional, so implementations must accept null.
     */
    void onEvent(int code, Object payload);
}
