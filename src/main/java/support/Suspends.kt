package support

import coroutine.ProducerCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.suspendCancellableCoroutine
import lambdas.SuspendBlock

/** Calls a body written with an explicit continuation; it resumes through the dispatcher. */
suspend fun callCps(body: (Continuation<Any?>) -> Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { body(it.intercepted()) }

/** Invokes a one-argument suspend block: a SuspendBlock directly, any other Function2 by CPS. */
@Suppress("UNCHECKED_CAST")
suspend fun callBlock(block: Any?, arg: Any?): Any? =
    if (block is SuspendBlock) block.run(arg)
    else callCps { (block as Function2<Any?, Any?, Any?>).invoke(arg, it) }

/** Waits until the producer's channel is closed, then runs block (also on cancellation). */
suspend fun awaitClose(producer: ProducerCoroutine, block: () -> Unit) {
    try {
        // The producer's close handler resumes this wait. Cancellation while waiting throws here
        // and still reaches finally.
        suspendCancellableCoroutine<Unit> { cont -> producer.registerHandler { cont.resume(Unit) } }
    } finally {
        // block runs exactly once, whether the channel closed or the wait was cancelled.
        block()
    }
}

/** Sends everything the producer produces to the collector, then ends the producer. */
suspend fun emitAllFrom(collector: flows.FlowCollector, producer: ProducerCoroutine) {
    try {
        // Returns once the channel is closed; cancelling the collector ends it too.
        flows.Flows.toKotlin(collector).emitAll(producer.channel.channel)
    } finally {
        // Cancelling in finally ends the producer even when emitting fails or the collector stops
        // early.
        producer.cancel(null)
    }
}
