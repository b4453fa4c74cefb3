package state;

/** Receives forwarded state changes (InstrumentsCallbackContinuation branch 1). */
public interface StateListener {
    /**
     * timestamp is a boxed Long, so it may be null.
     */
    void onStateUpdate(StateUpdate update, Long timestamp);
}
