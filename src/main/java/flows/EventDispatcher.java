package flows;

import payloads.Event;

/** Handles events published on the in-process event bus. */
public interface EventDispatcher {
    /**
     * Called with each event published on the bus; what is done with it is up to the
     * implementation.
     */
    void dispatch(Event event);
}
