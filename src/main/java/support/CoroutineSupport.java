package support;

import coroutine.ProducerCoroutine;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

/** Runtime helpers called from hand-written suspend bodies. */
public final class CoroutineSupport {
    private CoroutineSupport() {
    }

    /** Rethrows the failure a frame was resumed with; a plain value passes. */
    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    /** The raw form of a failed result, as a frame is resumed with it. */
    public static Object failure(Throwable exception) {
        // The result is a failure wrapper, not the exception itself; resume a frame with it.
        return ResultKt.createFailure(exception);
    }

    /**
     * Returns COROUTINE_SUSPENDED while waiting; the continuation is resumed later with the
     * result.
     */
    public static Object awaitClose(ProducerCoroutine producer, Function0<Unit> block, Continuation continuation) {
        return SuspendsKt.awaitClose(producer, block, continuation);
    }
}
