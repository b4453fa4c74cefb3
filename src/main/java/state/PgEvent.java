package state;

/** One pay-API outcome for the screen: OpenIntent, Redirect, UpiCollect, RawResponse, PgError or a web result. */
public final class PgEvent {
    public final Object result;
    // Set once the screen has acted on it, so a re-delivered value (e.g. after recreation) is not acted on twice.
    public boolean handled;

    /**
     * handled starts false, so every new event is acted on once.
     */
    public PgEvent(Object result) {
        this.result = result;
    }
}
