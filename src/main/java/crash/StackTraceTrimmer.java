package crash;

/** Shortens a stack trace before it goes into a crash report. */
public interface StackTraceTrimmer {
    /**
     * Receives the crashing throwable's frames and returns the frames to keep.
     */
    StackTraceElement[] trimStackTrace(StackTraceElement[] elements);
}
