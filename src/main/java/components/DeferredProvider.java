package components;

import inject.ProviderHandler;
import inject.ValueProvider;

/**
 * A provider whose delegate arrives later (once, through DispatchRunnable kind 8); until then it
 * gives null, and the handler hears about the delegate when it comes.
 */
public final class DeferredProvider implements ValueProvider {
    public static final ValueProvider EMPTY = () -> null;

    public ProviderHandler handler;
    /**
     * Volatile, so a get on any thread sees a delegate as soon as it is set.
     */
    public volatile ValueProvider delegate = EMPTY;

    public DeferredProvider(ProviderHandler handler) {
        this.handler = handler;
    }

    @Override
    public Object get() {
        return delegate.get();
    }
}
