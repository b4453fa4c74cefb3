package datastore

import actors.MessageConsumer
import channelsupport.ChannelFactory
import completion.CompletionCallback
import counters.MessageCounter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import store.ActorCompletionHandler

/**
 * The store's writer: messages queue without limit and one consumer loop (started by the sender
 * that finds the count at 0) handles them in order.
 */
class WriteActor(@JvmField val scope: CoroutineScope, onComplete: CompletionCallback, @JvmField val consumer: MessageConsumer) {
    @JvmField
    val messageQueue = ChannelFactory.create(Int.MAX_VALUE, null, 6)

    @JvmField
    val remainingMessages = MessageCounter()

    init {
        scope.coroutineContext[Job]?.invokeOnCompletion(ActorCompletionHandler(onComplete, this, 0))
    }
}
