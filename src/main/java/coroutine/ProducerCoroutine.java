/*
 * Runs a producing coroutine tied to a ProducerChannel and keeps the two in step. Normal
 * completion closes the channel, cancellation cancels the channel and then the coroutine, and
 * resume requests pass straight to the channel. registerHandler puts one completion handler into
 * the channel's atomic handler slot, or runs it at once if the channel has already closed.
 */
package coroutine;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import app.tasks.AesSivKeyManager;

import internal.Symbol;

import errors.Checks;

import jobs.AbstractContinuation;
import jobs.CancelledException;

public final class ProducerCoroutine extends AbstractContinuation implements CancellableJob, ResumeSource {
    public final ProducerChannel channel;

    public ProducerCoroutine(CoroutineContext coroutineContext, ProducerChannel channel) {
        super(coroutineContext, true);
        this.channel = channel;
    }

    /** The channel this coroutine produces into (read as producer.channel). */
    public final ProducerChannel getChannel() {
        return this.channel;
    }

    @Override
    public final void onCancelled(Throwable th, boolean handled) {
        // The channel gets the cause first. Only if it returns false and no one handled the
        // failure does the exception go to the context's exception handler.
        if (!this.channel.closeOrCancel(th, false) && !handled) {
            CoroutineExceptionHandlerKt.handleCoroutineException(context, th);
        }
    }

    @Override
    public final void onCompleted(Object obj) {
        // The cast requires the coroutine's result to be Unit. The channel is then closed with a
        // null cause, which is normal completion.
        Unit unit = (Unit) obj;
        ProducerChannel job = this.channel;
        job.getClass();
        job.closeOrCancel(null, false);
    }

    public final void registerHandler(CompletionHandler handler) {
        ProducerChannel job = this.channel;
        job.getClass();
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = ProducerChannel.handlerUpdater;
        // Claim the empty handler slot; if the job is already closed, run the handler at once.
        do {
            // This succeeds only while the slot is empty. The loop retries only while the slot
            // still reads null, so any other value falls through.
            if (atomicReferenceFieldUpdater.compareAndSet(job, null, handler)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(job) == null);
        Object obj;
        while (true) {
            obj = atomicReferenceFieldUpdater.get(job);
            Symbol closed = ResultState.HANDLER_CLOSED;
            // A closed channel with no handler yet: swapping the closed marker for the invoked
            // marker lets only one caller run its handler, with the close cause. If the slot
            // changes meanwhile, the outer loop reads it again.
            if (obj != closed) {
                break;
            }
            Symbol invoked = ResultState.HANDLER_INVOKED;
            do {
                if (atomicReferenceFieldUpdater.compareAndSet(job, closed, invoked)) {
                    handler.invoke(job.closeCause());
                    return;
                }
            } while (atomicReferenceFieldUpdater.get(job) == closed);
        }
        // Whatever is left is a conflict. The invoked marker means a handler already ran; any
        // other value is another registered handler.
        if (obj == ResultState.HANDLER_INVOKED) {
            AesSivKeyManager.failIllegalState("Another handler was already registered and successfully invoked");
            return;
        }
        Checks.failWithValue(obj, "Another handler is already registered: ");
    }

    @Override
    public final void cancel(CancellationException cause) {
        if (isCancelled()) {
            return;
        }
        // An already cancelled job is left alone. A null cause is replaced by a CancelledException
        // that carries this job.
        if (cause == null) {
            cause = new CancelledException(cancellationExceptionMessage(), null, this);
        }
        cancelInternal(cause);
    }

    @Override
    public final Object tryResume(Continuation continuation, Object proposedUpdate) {
        return this.channel.tryResume(continuation, proposedUpdate);
    }

    @Override
    public final Object resumeWithValue(Object value) {
        return this.channel.resumeWithValue(value);
    }

    @Override
    public final void cancelInternal(CancellationException cause) {
        // The channel is cancelled first, with true where completion passes false, and then the
        // coroutine itself.
        this.channel.closeOrCancel(cause, true);
        cancelCoroutine(cause);
    }
}
