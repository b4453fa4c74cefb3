package androidx.lifecycle;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

/**
 * Pauses the queue while the lifecycle is below CREATED and resumes it at CREATED or above; on
 * DESTROYED it cancels the parent job. The minimum state is fixed at CREATED: the bodies that
 * use it are the launch-when-created ones.
 */
public final class LifecycleController {
    private final Lifecycle lifecycle;
    private final DispatchQueue queue;
    private final LifecycleEventObserver observer;

    public LifecycleController(Lifecycle lifecycle, DispatchQueue queue, Job parentJob) {
        this.lifecycle = lifecycle;
        this.queue = queue;
        // Each event reads the source's current state, not the event itself, so only three ranges
        // matter: DESTROYED, below CREATED, and CREATED or above.
        this.observer = (source, event) -> {
            Lifecycle.State state = source.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                parentJob.cancel((CancellationException) null);
                finish();
            } else if (state.compareTo(Lifecycle.State.CREATED) < 0) {
                queue.pause();
            } else {
                queue.resume();
            }
        };
        // A lifecycle already DESTROYED is never observed. The job is cancelled and the queue
        // finished at once.
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            parentJob.cancel((CancellationException) null);
            finish();
        } else {
            lifecycle.addObserver(observer);
        }
    }

    /**
     * The observer also calls this on DESTROYED, so it can run while the lifecycle is still
     * sending events.
     */
    public void finish() {
        lifecycle.removeObserver(observer);
        queue.finish();
    }
}
