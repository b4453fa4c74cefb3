package datastore.flow

import flows.Flows
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import support.callCps

/**
 * A flow whose block fills a channel in its own coroutine (receiver: the producer) while the
 * collector drains it. Capacity -2 is the default buffer, -1 keeps only the newest value.
 */
class BufferedFlow @JvmOverloads constructor(
    @JvmField val block: Any?,
    @JvmField val context: CoroutineContext = EmptyCoroutineContext,
    @JvmField val capacity: Int = -2,
    @JvmField val onBufferOverflow: BufferOverflow = BufferOverflow.SUSPEND,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // coroutineScope returns only after every coroutine launched in it completes, and a
        // failure in one cancels the rest.
        coroutineScope { callCps { SuspendTask(Flows.of(collector), this@BufferedFlow, null, 0).invoke(this, it) } }
    }
}
