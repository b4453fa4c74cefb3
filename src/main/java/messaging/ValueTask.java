package messaging;

/** Work that gives a value or fails with an exception. */
public interface ValueTask {
    /**
     * Failure is any thrown exception, checked or not.
     */
    Object compute() throws Exception;
}
