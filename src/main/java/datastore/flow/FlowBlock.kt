package datastore.flow

import actors.MessageConsumer
import app.core.SharedHelper
import holders.ValueHolder
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.ensureActive
import lambdas.SuspendBlock
import support.callBlock
import support.callCps

/**
 * Kind 0: runs a BufferedFlow's block with the producer. Kind 2: emits to a collector. Kind 9:
 * the write actor's loop, handling messages until none remain.
 */
class FlowBlock(val target: Any?, unused: Continuation<Any?>?, val kind: Int) : SuspendBlock() {
    override suspend fun run(arg: Any?): Any? {
        when (kind) {
            // The producer passed as arg becomes the block's receiver.
            0 -> callBlock((target as BufferedFlow).block, arg)
            2 -> callCps { (target as flows.FlowCollector).emit(arg, it) }
            else -> {
                // The actor role of SharedHelper (14): scope, consumer, queue and counter in its slots
                val actor = target as SharedHelper
                // At least one message is handled. ensureActive stops the loop with a
                // CancellationException once the scope is cancelled. The loop ends when
                // decrementing the counter reaches zero.
                do {
                    (actor.primary as CoroutineScope).ensureActive()
                    (actor.secondary as MessageConsumer).consume((actor.tertiary as channels.Channel).channel.receive())
                } while (((actor.quaternary as ValueHolder).value as AtomicInteger).decrementAndGet() != 0)
            }
        }
        return Unit
    }
}
