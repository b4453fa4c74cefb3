package coroutine

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation

/**
 * A producer's channel. Its close handler slot (closeHandler, through handlerUpdater) moves to
 * ResultState.HANDLER_CLOSED when the channel closes with no handler yet, or to HANDLER_INVOKED
 * when the registered handler has been called.
 */
class ProducerChannel(channel: kotlinx.coroutines.channels.Channel<Any?>) : channels.Channel(channel) {
    @Volatile
    @JvmField
    var closeHandler: Any? = null

    @Volatile
    private var cause: Throwable? = null

    init {
        // Hooks every way the channel can close, so the handler slot is always settled.
        channel.invokeOnClose { onClosed(it) }
    }

    private fun onClosed(cause: Throwable?) {
        // Stored before the slot changes, so a late registerHandler reads it through closeCause().
        this.cause = cause
        // A failed compareAndSet means registerHandler changed the slot concurrently, so the slot
        // is read again.
        while (true) {
            val handler = closeHandler
            if (handler == null) {
                if (handlerUpdater.compareAndSet(this, null, ResultState.HANDLER_CLOSED)) return
            } else if (handler is CompletionHandler) {
                if (handlerUpdater.compareAndSet(this, handler, ResultState.HANDLER_INVOKED)) {
                    handler.invoke(cause)
                    return
                }
            } else {
                // The slot is already HANDLER_CLOSED or HANDLER_INVOKED, so the handler runs at
                // most once.
                return
            }
        }
    }

    /** Closes (or cancels, dropping what is buffered); false when it was already closed. */
    fun closeOrCancel(cause: Throwable?, cancel: Boolean): Boolean {
        if (!cancel) return channel.close(cause)
        // Read before cancelling, so the result tells whether this call closed the channel.
        val wasOpen = !channel.isClosedForSend
        // cancel needs a CancellationException. Any other cause is wrapped and kept as the
        // wrapper's cause.
        channel.cancel(cause as? CancellationException ?: CancellationException("Channel was cancelled").also { it.initCause(cause) })
        return wasOpen
    }

    fun closeCause(): Throwable? = cause

    /** send with the continuation first. */
    fun tryResume(continuation: Continuation<Any?>, value: Any?): Any? = send(continuation, value)

    /** trySend. */
    fun resumeWithValue(value: Any?): Any? = trySend(value)

    companion object {
        @JvmField
        val handlerUpdater: AtomicReferenceFieldUpdater<ProducerChannel, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(ProducerChannel::class.java, Any::class.java, "closeHandler")
    }
}
