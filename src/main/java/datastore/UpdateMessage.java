package datastore;

import coroutines.CompletableDeferredImpl;

import kotlin.coroutines.CoroutineContext;

import lambdas.SuspendLambda;

/** One updateData call queued for the write actor; ack gets the new data or the failure. */
public final class UpdateMessage {
    public final SuspendLambda transform;
    public final CompletableDeferredImpl ack;
    public final State lastState;
    public final CoroutineContext callerContext;

    /**
     * Fields are final and assigned only here; the references are stored as given, not copied.
     */
    public UpdateMessage(SuspendLambda transform, CompletableDeferredImpl ack, State lastState, CoroutineContext callerContext) {
        this.transform = transform;
        this.ack = ack;
        this.lastState = lastState;
        this.callerContext = callerContext;
    }
}
