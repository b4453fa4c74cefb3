package coroutines

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/** A value that one side completes and the other awaits (await takes its continuation). */
class CompletableDeferredImpl(active: Boolean) {
    @JvmField
    val deferred = CompletableDeferred<Any?>()

    /** A parent's failure or cancellation cancels this value too; null means no parent. */
    fun initParentJob(parent: Job?) {
        // Only a failed or cancelled parent (non-null cause) cancels this value. Other causes are
        // wrapped, keeping their message only.
        parent?.invokeOnCompletion { cause ->
            if (cause != null) deferred.cancel(cause as? CancellationException ?: CancellationException(cause.message))
        }
    }

    /**
     * Returns COROUTINE_SUSPENDED, or the value at once when it is already completed.
     */
    fun await(continuation: Continuation<Any?>): Any? =
        suspend { deferred.await() }.startCoroutineUninterceptedOrReturn(continuation)

    /**
     * Returns false when the value was already completed or cancelled.
     */
    fun complete(value: Any?): Boolean = deferred.complete(value)

    fun completeExceptionally(failure: Throwable): Boolean = deferred.completeExceptionally(failure)
}
