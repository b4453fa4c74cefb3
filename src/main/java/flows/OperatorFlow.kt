/*
 * Picks its operator by kind each time it is collected. Kind 1 stops the flow at the first value
 * the predicate rejects. Any other kind passes every value through a ChangeGuardCollector.
 */
package flows

import androidx.lifecycle.SuspendBody
import datastore.flow.ChangeGuardCollector
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.takeWhile
import support.callBlock

/** Kind 1: takeWhile(predicate). Kind 0: dropWhile(predicate), through ChangeGuardCollector. */
class OperatorFlow(val upstream: Flow<Any?>, val predicate: Any?, val kind: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        if (kind == 1) {
            upstream.takeWhile { callBlock(predicate, it) as Boolean }.collect(collector)
        } else {
            // A new BooleanRef is made on every collect, so two collections of this flow never
            // share that flag.
            upstream.collect(Flows.toKotlin(ChangeGuardCollector(Ref.BooleanRef(), Flows.of(collector), predicate as SuspendBody)))
        }
    }
}
