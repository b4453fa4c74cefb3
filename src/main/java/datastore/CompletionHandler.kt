package datastore

import kotlin.coroutines.Continuation
import lambdas.SuspendBlock

/** A data collector has ended (its cause is the argument). */
class CompletionHandler(val store: DataStoreImpl, unused: Continuation<Any?>?) : SuspendBlock() {
    /**
     * Each ended collector releases exactly one count taken by incrementCollector.
     */
    override suspend fun run(arg: Any?): Any? = store.decrementCollector()
}
