package jobs;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

public final class CoroutineLauncher {
    private CoroutineLauncher() {
    }

    /** Hands an uncaught failure to the context's exception handler, or the thread's. */
    public static void handleCoroutineException(CoroutineContext context, Throwable failure) {
        CoroutineExceptionHandlerKt.handleCoroutineException(context, failure);
    }
}
