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
    private final g_2 queue;
    private final x_2 observer;

    public LifecycleController(Lifecycle lifecycle, g_2 queue, Job parentJob) {
        this.lifecycle = lifecycle;
        this.queue = queue;
        this.observer = (source, event) -> {
            o_2 state = source.getLifecycle().getCurrentState();
            if (state == o_2.DESTROYED) {
                parentJob.cancel((CancellationException) null);
                finish();
            } else if (state.compareTo(o_2.CREATED) < 0) {
                queue.pause();
            } else {
                queue.resume();
            }
        };
        if (lifecycle.getCurrentState() == o_2.DESTROYED) {
            parentJob.cancel((CancellationException) null);
            finish();
        } else {
            lifecycle.a(observer);
        }
    }

    public void finish() {
        lifecycle.b(observer);
        queue.finish();
    }
}
