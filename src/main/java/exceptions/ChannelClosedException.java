package exceptions;

/** Sending to a channel that was closed without a cause. */
public final class ChannelClosedException extends IllegalStateException {
    public ChannelClosedException(String message) {
        // A subtype of IllegalStateException, so catching that also catches this.
        super(message);
    }
}
