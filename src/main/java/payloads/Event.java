package payloads;

/** A typed event for the in-process event bus: the payload's type and the payload. */
public final class Event {
    public final Class<?> type;
    public final Object payload;

    /**
     * The type is given separately from the payload, so a null payload still has a type.
     */
    public Event(Class<?> type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
