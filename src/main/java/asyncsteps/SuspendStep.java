package asyncsteps;

import async.CoroutineKey;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/**
 * A compiled suspend lambda: Kotlin's SuspendLambda, whose copies are made by create with the
 * completion first.
 */
public abstract class SuspendStep extends SuspendLambda implements CoroutineKey<Object> {

    public SuspendStep(int arity, CoroutineKey completion) {
        super(arity, completion);
    }

    public CoroutineKey create(CoroutineKey completion, Object value) {
        throw new UnsupportedOperationException("create(CoroutineKey, Object) has not been overridden");
    }

    // The coroutine runtime starts a lambda through create(value, completion); it is handed on
    // with the runtime's completion seen as a CoroutineKey.
    @Override
    @SuppressWarnings("unchecked")
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        CoroutineKey key = completion instanceof CoroutineKey ? (CoroutineKey) completion : new Completion((Continuation<Object>) completion);
        return (Continuation<Unit>) (Continuation<?>) create(key, value);
    }

    private static final class Completion implements CoroutineKey<Object> {
        private final Continuation<Object> delegate;

        Completion(Continuation<Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        public CoroutineContext getContext() {
            return delegate.getContext();
        }

        @Override
        public void resumeWith(Object result) {
            delegate.resumeWith(result);
        }
    }
}
