package flows;

import continuations.BaseContinuation;

import datastore.flow.ChangeGuardCollector;

import kotlin.coroutines.Continuation;

/**
 * The resume frame of ChangeGuardCollector.emit: a resume stores the result, sets the sign bit
 * of label and calls emit again, which carries on from the label.
 */
public final class CollectorContinuation extends BaseContinuation {
    private final ChangeGuardCollector collector;
    public int label;
    public Object result;
    public Object value;
    public Object owner;

    public CollectorContinuation(ChangeGuardCollector collector, Continuation<Object> completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // Stored before emit is re-entered, so emit can pick up the outcome of the suspended call
        // from this frame.
        this.result = result;
        // The sign bit marks this call as a resume of this frame rather than a fresh emit.
        this.label |= Integer.MIN_VALUE;
        return collector.emit(null, this);
    }
}
