package jobs;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

/**
 * A coroutine started on demand: start launches block(receiver) as a child of the job in the
 * given context, and its end is reported to onCompleted or onCancelled.
 */
public abstract class AbstractContinuation {
    private final CoroutineContext parentContext;
    /** The running coroutine's context (parent context plus its own job) once started. */
    protected CoroutineContext context;
    private volatile Job job;

    protected AbstractContinuation(CoroutineContext parentContext, boolean active) {
        this.parentContext = parentContext;
        // Until start runs, context is just the parent context.
        this.context = parentContext;
    }

    public final void start(CoroutineStart start, Object receiver, Function2 block) {
        // block runs as a child of the parent context's Job, if there is one; GlobalScope only
        // supplies a scope.
        Job launched = BuildersKt.launch(GlobalScope.INSTANCE, parentContext, start,
                (scope, continuation) -> block.invoke(receiver, continuation));
        job = launched;
        // The stored context gains the launched job, so readers see this coroutine's own job.
        context = parentContext.plus(launched);
        launched.invokeOnCompletion(cause -> {
            if (cause == null) {
                onCompleted(Unit.INSTANCE);
            } else {
                // A failure already goes to the parent job, so it counts as handled there.
                onCancelled(cause, cause instanceof CancellationException || parentContext.get(Job.Key) != null);
            }
            return Unit.INSTANCE;
        });
    }

    protected void onCompleted(Object value) {
    }

    protected void onCancelled(Throwable cause, boolean handled) {
    }

    public final boolean isCancelled() {
        Job current = job;
        // False before start, as well as while the job is running.
        return current != null && current.isCancelled();
    }

    protected String cancellationExceptionMessage() {
        return "Job was cancelled";
    }

    public void cancel(CancellationException cause) {
        // A null cause gets a default message from cancellationExceptionMessage().
        cancelInternal(cause != null ? cause : new CancellationException(cancellationExceptionMessage()));
    }

    public void cancelInternal(CancellationException cause) {
        cancelCoroutine(cause);
    }

    public final boolean cancelCoroutine(Throwable cause) {
        Job current = job;
        // Before start or after completion there is nothing to cancel.
        if (current == null || current.isCompleted()) {
            return false;
        }
        CancellationException cancellation = cause instanceof CancellationException
                ? (CancellationException) cause : new CancelledException(cancellationExceptionMessage(), cause, this);
        // Any other cause has been wrapped, so the job always gets a CancellationException, and
        // the original is kept as its cause.
        current.cancel(cancellation);
        return true;
    }
}
