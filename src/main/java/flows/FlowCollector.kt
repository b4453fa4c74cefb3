package flows

import kotlin.coroutines.Continuation

/** A flow collector called with an explicit continuation (emit returns a value or COROUTINE_SUSPENDED). */
fun interface FlowCollector {
    /**
     * Returns COROUTINE_SUSPENDED when it suspends; the continuation is later resumed with the
     * outcome.
     */
    fun emit(value: Any?, continuation: Continuation<Any?>): Any?
}
