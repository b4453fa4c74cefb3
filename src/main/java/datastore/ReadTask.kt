package datastore

import kotlin.coroutines.Continuation
import lambdas.SuspendBlock

/** Kind 0: a data collector starts (onStart). Kind 2: reads the current state. */
class ReadTask(val store: DataStoreImpl, unused: Continuation<Any?>?, val kind: Int) : SuspendBlock() {
    /**
     * Every kind other than 0, not just 2, falls through to readState(false).
     */
    override suspend fun run(arg: Any?): Any? = when (kind) {
        0 -> store.incrementCollector()
        else -> store.readState(false)
    }
}
