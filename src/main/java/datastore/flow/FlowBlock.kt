package datastore.flow

import datastore.WriteActor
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
            0 -> callBlock((target as BufferedFlow).block, arg)
            2 -> callCps { (target as flows.FlowCollector).emit(arg, it) }
            else -> {
                val actor = target as WriteActor
                do {
                    actor.scope.ensureActive()
                    actor.consumer.consume(actor.messageQueue.channel.receive())
                } while (actor.remainingMessages.count.decrementAndGet() != 0)
            }
        }
        return Unit
    }
}
