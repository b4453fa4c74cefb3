package continuation;

import kotlin.coroutines.Continuation;

/** Base of a suspend state machine written by hand; BaseContinuation does the resuming. */
public abstract class ContinuationImpl extends continuations.BaseContinuation {
    /**
     * completion receives the result once the body stops suspending.
     */
    protected ContinuationImpl(Continuation<?> completion) {
        super(completion);
    }
}
