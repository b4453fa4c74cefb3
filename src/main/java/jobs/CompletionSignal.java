package jobs;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

/** A job finished by hand with a value (a CompletableDeferred); waiters use {@code deferred}. */
public final class CompletionSignal extends JobBase {
    public final CompletableDeferred<Object> deferred;

    /** A deferred starts active, so {@code active} is always true here. */
    public CompletionSignal(boolean active) {
        // No parent job, so the deferred is not cancelled along with any other job.
        this(CompletableDeferredKt.<Object>CompletableDeferred((Job) null));
    }

    private CompletionSignal(CompletableDeferred<Object> deferred) {
        super(deferred);
        this.deferred = deferred;
    }

    /** False when it was already completed or cancelled. */
    public boolean complete(Object value) {
        // Only the first completion moves the state off ACTIVE. A second or late call is refused.
        if (!stateUpdater.compareAndSet(this, ACTIVE, value)) {
            return false;
        }
        // Waiters on deferred are released only after the state has changed.
        deferred.complete(value);
        return true;
    }
}
