package asyncsteps;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * A compiled suspend lambda: Kotlin's SuspendLambda, whose copies are made by create with the
 * completion first.
 */
public abstract class SuspendStep extends SuspendLambda {

    /**
     * arity is the number of the lambda's parameters, as SuspendLambda expects.
     */
    public SuspendStep(int arity, Continuation completion) {
        super(arity, completion);
    }

    public Continuation create(Continuation completion, Object value) {
        // Any subclass that is started must override this; the default throws.
        throw new UnsupportedOperationException("create(Continuation, Object) has not been overridden");
    }

    // The coroutine runtime starts a lambda through create(value, completion); it is handed on
    // with the completion first.
    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        // The argument order is swapped here, so subclasses receive completion first and value
        // second.
        return (Continuation<Unit>) create((Continuation) completion, value);
    }
}
