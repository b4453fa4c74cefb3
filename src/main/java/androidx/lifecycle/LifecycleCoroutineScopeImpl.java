package androidx.lifecycle;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;

/**
 * Scope that is also its own lifecycle observer. It cancels its Job once the lifecycle reaches
 * DESTROYED.
 */
public final class LifecycleCoroutineScopeImpl extends LifecycleCoroutineScope implements LifecycleEventObserver {


    public final Lifecycle lifecycle;
    public final CoroutineContext coroutineContext;

    /**
     * lifecycle must be a LifecycleRegistry, because its state field is read directly. Any other
     * Lifecycle type throws ClassCastException.
     */
    public LifecycleCoroutineScopeImpl(Lifecycle lifecycle, CoroutineContext coroutineContext) {
        this.lifecycle = lifecycle;
        this.coroutineContext = coroutineContext;

        // Both fields are set first. A null context then throws NullPointerException out of the
        // constructor.
        if (coroutineContext == null) {
            throw new NullPointerException();
        }

        // If the lifecycle is already DESTROYED at construction, the context's Job is cancelled
        // at once.
        if (((LifecycleRegistry) lifecycle).state == Lifecycle.State.DESTROYED) {
            final Job job = this.getCoroutineContext().get(Job.Key);

            if (job != null) {
                job.cancel((CancellationException) null);
            }
        }
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        return this.coroutineContext;
    }


    @Override
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {

        // On any event at DESTROYED or lower, this removes itself before cancelling the Job, so
        // no further events reach it.
        if (((LifecycleRegistry) lifecycle).state.compareTo(Lifecycle.State.DESTROYED)
                <= 0) {

            lifecycle.removeObserver(this);
            final Job job =
                    this
                            .getCoroutineContext()
                            .get(Job.Key);
            if (job != null) {
                job.cancel((CancellationException) null);
            }
        }
    }

}
