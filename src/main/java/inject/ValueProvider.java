package inject;

/** Gives a value when asked (possibly made on demand). */
public interface ValueProvider {
    /**
     * The value may be made at the time of the call, so each call can return a new object.
     */
    Object get();
}
