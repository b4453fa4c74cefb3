package lambdas

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A suspend lambda whose body is an ordinary Kotlin suspend function: invoke(receiver, completion)
 * runs [run] with the receiver as its argument, so no hand-written state machine is needed.
 */
abstract class SuspendBlock : SuspendLambda(2, null) {
    abstract suspend fun run(arg: Any?): Any?

    override fun invokeSuspend(result: Any?): Any? =
        throw IllegalStateException("A SuspendBlock runs through invoke")

    /**
     * The cast is unchecked, so a completion that is not a Continuation throws ClassCastException.
     * The call returns COROUTINE_SUSPENDED if run suspends, else its result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(receiver: Any?, completion: Any?): Any? =
        suspend { run(receiver) }.startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)
}
