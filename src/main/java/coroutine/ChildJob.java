package coroutine;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;
import kotlin.Unit;

import app.tasks.AesSivKeyManager;

import internal.Symbol;

import errors.Checks;

import jobs.AbstractContinuation;
import jobs.CancelledException;
import jobs.CoroutineLauncher;

public final class ChildJob extends AbstractContinuation implements CancellableJob, ResumeSource {
    public final Job deferred;

    public ChildJob(CoroutineContext coroutineContext, Job job) {
        super(coroutineContext, true);
        this.deferred = job;
    }

    /** The channel this coroutine produces into (read as producer.channel). */
    public final Job getChannel() {
        return this.deferred;
    }

    @Override
    public final void onCancelled(Throwable th, boolean handled) {
        if (!this.deferred.closeOrCancel(th, false) && !handled) {
            CoroutineLauncher.handleCoroutineException(context, th);
        }
    }

    @Override
    public final void onCompleted(Object obj) {
        Unit unit = (Unit) obj;
        Job job = this.deferred;
        job.getClass();
        job.closeOrCancel(null, false);
    }

    public final void registerHandler(CompletionHandler handler) {
        Job job = this.deferred;
        job.getClass();
        AtomicReferenceFieldUpdater atomicReferenceFieldUpdater = Job.handlerUpdater;
        // Claim the empty handler slot; if the job is already closed, run the handler at once.
        do {
            if (atomicReferenceFieldUpdater.compareAndSet(job, null, handler)) {
                return;
            }
        } while (atomicReferenceFieldUpdater.get(job) == null);
        Object obj;
        while (true) {
            obj = atomicReferenceFieldUpdater.get(job);
            Symbol closed = ResultState.HANDLER_CLOSED;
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
        if (cause == null) {
            cause = new CancelledException(cancellationExceptionMessage(), null, this);
        }
        cancelInternal(cause);
    }

    @Override
    public final Object tryResume(Continuation continuation, Object proposedUpdate) {
        return this.deferred.tryResume(continuation, proposedUpdate);
    }

    @Override
    public final Object resumeWithValue(Object value) {
        return this.deferred.resumeWithValue(value);
    }

    @Override
    public final void cancelInternal(CancellationException cause) {
        this.deferred.closeOrCancel(cause, true);
        cancelCoroutine(cause);
    }
}
