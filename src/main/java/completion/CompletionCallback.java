package completion;

/** Told once that an actor's scope has ended, with the cause (null for a normal end). */
public interface CompletionCallback {
    /**
     * A non-null cause means the scope ended abnormally.
     */
    void onComplete(Throwable cause);
}
