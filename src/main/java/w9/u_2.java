package w9;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DisposableHandle;

/** Scope and launch helpers of kotlinx.coroutines. */
public final class u_2 {
    private u_2() {
    }

    /** CoroutineScope(context): a Job is added when the context has none. */
    public static s_2 a(CoroutineContext context) {
        return s_2.of(CoroutineScopeKt.CoroutineScope(context));
    }

    /**
     * launch; mask bit 1 means the default (empty) context. The block is started at once
     * (CoroutineStart.DEFAULT).
     */
    public static x_2 k(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        if ((mask & 1) != 0 || context == null) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        return new x_2(BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block));
    }

    /** invokeOnCompletion with the handler invoked at once when the job is already done. */
    public static DisposableHandle j(s0_2 job, boolean onCancelling, Function1 handler) {
        return job.job.invokeOnCompletion(onCancelling, true, handler);
    }
}
