package channels

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A kotlinx channel with its send calls in the forms the hand-written bodies use. */
open class Channel(@JvmField val channel: kotlinx.coroutines.channels.Channel<Any?>) {

    /** Unit when queued, a ClosedResult when closed, otherwise a FailedResult (buffer full). */
    fun trySend(element: Any?): Any? {
        val result = channel.trySend(element)
        return when {
            result.isSuccess -> Unit
            // A closed channel reports its close cause, or null when it was closed without one.
            result.isClosed -> ClosedResult(result.exceptionOrNull())
            else -> FailedResult()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun send(continuation: Continuation<Any?>, element: Any?): Any? =
        suspend { channel.send(element) }.startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
}
