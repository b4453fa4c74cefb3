package inject;

/** Called once a deferred provider becomes available. */
public interface ProviderHandler {
    /**
     * Receives the provider that became available; calling get() is left to the handler.
     */
    void handle(ValueProvider provider);
}
