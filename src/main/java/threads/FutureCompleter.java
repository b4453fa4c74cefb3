package threads;

/** The writing side handed to the work that completes {@link #future}. */
public final class FutureCompleter {
    /**
     * Created along with the completer; both sides share this one future.
     */
    public final PendingFuture future = new PendingFuture();

    public boolean set(Object result) {
        return future.set(result);
    }

    public boolean setException(Throwable exception) {
        return future.setException(exception);
    }
}
