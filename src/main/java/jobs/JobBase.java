package jobs;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.Job;

/**
 * A kotlinx Job with its state readable through {@code stateUpdater}: an IncompleteState while
 * it runs, then the completed value or the cancellation cause.
 */
public class JobBase implements JobHandle {
    /**
     * The updater is public so state can be read and swapped atomically from outside this class.
     */
    public static final AtomicReferenceFieldUpdater<JobBase, Object> stateUpdater = AtomicReferenceFieldUpdater.newUpdater(JobBase.class, Object.class, "state");
    static final IncompleteState ACTIVE = new IncompleteState() {
    };

    /**
     * Starts at ACTIVE. Only the first completion moves it away from ACTIVE.
     */
    volatile Object state = ACTIVE;
    public final Job job;

    public JobBase(Job job) {
        this.job = job;
        job.invokeOnCompletion(cause -> {
            // The swap happens only from ACTIVE, so the first cause stays. On normal completion
            // the cause is null, and state becomes null.
            stateUpdater.compareAndSet(this, ACTIVE, cause);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Object invokeOnCompletion(Function1<? super Throwable, Unit> handler) {
        return job.invokeOnCompletion(handler);
    }

    /** A parent that fails or is cancelled cancels this job too; null means no parent. */
    public void attachParent(JobHandle parent) {
        if (parent != null) {
            parent.invokeOnCompletion(cause -> {
                // A parent that finishes normally leaves this job running.
                if (cause != null) {
                    // Job.cancel takes a CancellationException, so any other cause is wrapped,
                    // with its toString as the message.
                    job.cancel(cause instanceof CancellationException c ? c : new CancellationException(cause.toString()));
                }
                return Unit.INSTANCE;
            });
        }
    }
}
