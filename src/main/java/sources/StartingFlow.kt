package sources

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import lambdas.SuspendBlock

/** onStart: the action runs (with the collector) before the upstream is collected. */
class StartingFlow(val action: SuspendBlock, val upstream: Flow<Any?>, val flags: Int, val unused: Boolean) : Flow<Any?> {
    /**
     * The action runs anew on every collect; if it throws, the upstream is never collected.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) {
        action.run(collector)
        upstream.collect(collector)
    }
}
