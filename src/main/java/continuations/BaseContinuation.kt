package continuations

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineDispatcher
import support.CoroutineSupport

/**
 * A resumable frame of a suspend body written out by hand: invokeSuspend runs the body from its
 * label with the raw result (a value, or a failure that CoroutineSupport.throwOnFailure
 * rethrows), and the outcome goes to the completion once the body stops suspending. A resume is
 * dispatched by the context's dispatcher first, as an intercepted continuation would be.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseContinuation(completion: Continuation<*>?) : Continuation<Any?> {
    @JvmField
    val completion: Continuation<Any?>? = completion as Continuation<Any?>?

    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        // A failure is wrapped, so invokeSuspend gets one raw value and rethrows it itself.
        val raw = if (result.isSuccess) result.getOrNull() else CoroutineSupport.failure(result.exceptionOrNull()!!)
        val context = context
        val dispatcher = context[ContinuationInterceptor] as? CoroutineDispatcher
        // With no dispatcher, or when it says none is needed, the step runs on the calling thread.
        if (dispatcher != null && dispatcher.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { step(raw) })
        } else {
            step(raw)
        }
    }

    private fun step(raw: Any?) {
        val outcome: Result<Any?> = try {
            val value = invokeSuspend(raw)
            // A suspended body returns here; a later resume continues from its saved label.
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (failure: Throwable) {
            Result.failure(failure)
        }
        // Throws if there is no completion; only frames that have one may finish a step.
        val next = completion!!
        // A frame nested in another goes on in the same context without a second dispatch.
        if (next is BaseContinuation) {
            next.step(if (outcome.isSuccess) outcome.getOrNull() else CoroutineSupport.failure(outcome.exceptionOrNull()!!))
        } else {
            next.resumeWith(outcome)
        }
    }
}
