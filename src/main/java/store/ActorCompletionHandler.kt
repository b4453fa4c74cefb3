package store

import app.core.SharedHelper
import completion.CompletionCallback
import datastore.UpdateMessage
import java.util.concurrent.CancellationException

/**
 * Runs when an actor's scope ends: tells onComplete, closes the queue and fails every message
 * still in it. The actor is the actor role of SharedHelper (queue in tertiary).
 */
class ActorCompletionHandler(val onComplete: CompletionCallback, val actor: Any, val kind: Int) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // onComplete is told first, before the queue is closed and drained.
        onComplete.onComplete(cause)
        val queue = ((actor as SharedHelper).tertiary as channels.Channel).channel
        // Closing first stops new sends, so the drain below reaches an end.
        queue.close(cause)
        // A null cause (normal end) still fails every waiting sender, with a
        // CancellationException.
        while (true) {
            val message = queue.tryReceive().getOrNull() ?: break
            (message as? UpdateMessage)?.ack?.completeExceptionally(
                cause ?: CancellationException("DataStore scope was cancelled before updateData could complete")
            )
        }
    }
}
