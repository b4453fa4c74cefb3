package coroutine;

/** Called once when a channel closes, with the close cause or null. */
public interface CompletionHandler {
    /**
     * Runs on the closing thread, or on a late registering thread.
     */
    void invoke(Throwable cause);
}
