/*
 * Lets the action run once collection of upstream ends, whether it finishes, fails or is
 * cancelled, and gives it the cause or null. The second collect serves callers holding an explicit
 * continuation and returns a result or COROUTINE_SUSPENDED.
 */
package flows

import datastore.CompletionHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onCompletion

/** onCompletion: the action runs when collecting ends, however it ends. */
class OnCompletionFlow(val upstream: Flow<Any?>, val action: CompletionHandler) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        upstream.onCompletion { action.run(it) }.collect(collector)
    }

    @Suppress("UNCHECKED_CAST")
    fun collect(collector: flows.FlowCollector, continuation: Continuation<Any?>): Any? =
        suspend { collect(Flows.toKotlin(collector)) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
}
