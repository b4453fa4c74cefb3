package sessiondi;

/** Supplies a value on request (the sessions component's DI). */
public interface Provider {
    /**
     * Whether each call gives a new or a shared value is up to the implementation.
     */
    Object get();
}
