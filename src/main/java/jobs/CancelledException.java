package jobs;

import java.util.concurrent.CancellationException;

/** A job's own cancellation: the job is kept so a reader can tell which job was cancelled. */
public final class CancelledException extends CancellationException {
    /**
     * Transient: the job is left out when the exception is serialized.
     */
    public final transient Object job;

    public CancelledException(String message, Throwable cause, Object job) {
        super(message);
        this.job = job;
        // initCause is called only with a real cause, so a null cause stays unset.
        if (cause != null) {
            initCause(cause);
        }
    }
}
