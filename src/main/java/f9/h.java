package f9;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;

import lambdas.SuspendLambda;

/**
 * The suspend lambda under its short names: h is create, k is invokeSuspend and f is invoke.
 */
public abstract class h extends SuspendLambda {
    protected h(int arity, d9.c_2 completion) {
        super(arity, completion);
    }

    public abstract d9.c_2 h(d9.c_2 completion, Object value);

    public abstract Object k(Object result);

    public abstract Object f(Object receiver, Object completion);

    @Override
    public final Continuation<Object> create(Continuation<Object> completion, Object value) {
        return h(d9.c_2.of(completion), value);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        return k(result);
    }

    /**
     * Entry from kotlinx builders: their scope and continuation are given the short-named types
     * the bodies cast to.
     */
    @Override
    public Object invoke(Object receiver, Object completion) {
        if (receiver instanceof CoroutineScope) {
            receiver = w9.s_2.of((CoroutineScope) receiver);
        }
        return f(receiver, d9.c_2.of((Continuation) completion));
    }
}
