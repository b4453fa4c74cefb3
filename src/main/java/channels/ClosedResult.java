package channels;

/** A send refused because the channel is closed; cause is the close cause, or null. */
public final class ClosedResult extends FailedResult {
    /**
     * As a FailedResult subclass, a check for FailedResult also matches a closed channel.
     */
    public final Throwable cause;

    public ClosedResult(Throwable cause) {
        this.cause = cause;
    }
}
