package lambdas;

import continuations.BaseContinuation;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * A suspend lambda written out by hand: invoke(receiver, completion) makes a fresh frame through
 * create and runs it from label 0. It is a Function2, so kotlinx builders take it as a block.
 */
public abstract class SuspendLambda extends BaseContinuation implements Function2<Object, Object, Object> {
    /**
     * SuspendBlock passes 2: the receiver and the completion.
     */
    public final int arity;

    protected SuspendLambda(int arity, Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    /**
     * A subclass run through this class's invoke must override create, or every call throws.
     */
    public Continuation<Object> create(Continuation<Object> completion, Object value) {
        throw new UnsupportedOperationException("create(Continuation, Any?) has not been overridden");
    }

    @Override
    public Object invoke(Object receiver, Object completion) {
        // Each call starts a frame from create at label 0. Unit is passed as the first result
        // because nothing is awaited before the first step.
        return ((BaseContinuation) create((Continuation<Object>) completion, receiver)).invokeSuspend(Unit.INSTANCE);
    }
}
