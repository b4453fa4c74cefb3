package inject;

/** Supplies a value on request (DI provider). */
public interface Provider {
    /**
     * The interface does not say whether each call gives a new value or a shared one.
     */
    Object get();
}
