package datastore

import kotlin.coroutines.Continuation
import lambdas.SuspendBlock

/** Kind 0: true while the state is not Final (the data flow ends at Final). */
class StatePredicate(arity: Int, unused: Continuation<Any?>?, val kind: Int) : SuspendBlock() {
    /**
     * arity and kind are ignored; any non-Final value, even null, passes.
     */
    override suspend fun run(arg: Any?): Any? = arg !is Final
}
