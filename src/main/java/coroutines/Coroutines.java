package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/** Coroutine builders called with an explicit continuation. */
public final class Coroutines {
    private Coroutines() {
    }

    /** The scope's context plus context, with the debug/default dispatcher rules of launch. */
    public static CoroutineContext newCoroutineContext(CoroutineScope scope, CoroutineContext context) {
        return CoroutineContextKt.newCoroutineContext(scope, context);
    }

    /**
     * Returns COROUTINE_SUSPENDED or the block's result, like any suspend call given its
     * continuation.
     */
    public static Object withContext(CoroutineContext context, Function2 block, Continuation continuation) {
        return BuildersKt.withContext(context, block, continuation);
    }

    /** launch; mask bit 1 defaults the context, bit 2 the start (DEFAULT). */
    public static Job launch(CoroutineScope scope, CoroutineContext context, Function2 block, int mask) {
        // With bit 1 set or a null context, no context is added, so the scope's context is used
        // alone.
        if ((mask & 1) != 0 || context == null) {
            context = EmptyCoroutineContext.INSTANCE;
        }
        // The start is always DEFAULT, whatever the mask, so the block is scheduled at once.
        return BuildersKt.launch(scope, context, CoroutineStart.DEFAULT, block);
    }
}
