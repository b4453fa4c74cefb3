/*
 * Static bridge that lets Java code call the coroutines library's withContextUndispatched, so a
 * FlowBlock runs with the value in another context on the current thread, with no dispatch.
 */
package datastore.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.ChannelFlowKt;

public final class UndispatchedContext {
    /**
     * Private, so this static-only holder is never instantiated.
     */
    private UndispatchedContext() {
    }

    /** Runs block(value) in context on the current thread, without a dispatch. */
    public static Object withContextUndispatched(CoroutineContext context, Object value, Object countOrElement,
                                                 FlowBlock block, Continuation<Object> continuation) {
        return ChannelFlowKt.withContextUndispatched(context, value, countOrElement, block, continuation);
    }
}
