/*
 * Lets a job be cancelled with a given CancellationException as its cause.
 */
package coroutine;

import java.util.concurrent.CancellationException;

public interface CancellableJob {
    void cancel(CancellationException cause);
}
