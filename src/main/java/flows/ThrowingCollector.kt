package flows

import kotlin.coroutines.Continuation

/** A collector that must not receive values any more: every emit rethrows exception. */
class ThrowingCollector(@JvmField val exception: Throwable) : FlowCollector {
    /**
     * Throws at once rather than suspending, so the caller's collection ends with exception.
     */
    override fun emit(value: Any?, continuation: Continuation<Any?>): Any? = throw exception
}
