package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** A value that arrives later: completes once, with a result or an exception. */
public class PendingTask {
    private boolean complete;
    private Object result;
    private Exception exception;
    // Run once, on their executors, when the task completes.
    private final List<Runnable> listeners = new ArrayList<>();

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result; a failed task throws its exception wrapped, an open one IllegalStateException. */
    public synchronized Object result() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        // The cause is wrapped in a RuntimeException; exception() gives the original.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception exception() {
        return exception;
    }

    /**
     * Only the first completion wins and returns true; later calls change nothing.
     */
    boolean complete(Object value, Exception error) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            result = value;
            exception = error;
            // Wakes threads blocked in awaitDone.
            notifyAll();
            // Listeners are copied and run after the lock is left, so a listener can read this
            // task or add another listener without deadlock.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable r : toRun) r.run();
        return true;
    }

    /** Runs the listener on the executor once the task is complete (at once if it already is). */
    public PendingTask addOnCompleteListener(Executor executor, Runnable listener) {
        // Each listener is wrapped to post to its own executor rather than run inline on the
        // completing thread.
        Runnable posted = () -> executor.execute(listener);
        synchronized (this) {
            if (!complete) {
                listeners.add(posted);
                return this;
            }
        }
        // Runs outside the lock: if the task is already complete, the listener is posted at once.
        posted.run();
        return this;
    }

    /** A task completed with what the continuation makes of this one (or with what it throws). */
    public PendingTask continueWith(Executor executor, TaskContinuation continuation) {
        TaskCompletion next = new TaskCompletion();
        addOnCompleteListener(executor, () -> {
            try {
                // The continuation sees this task complete, whether it succeeded or failed.
                next.setResult(continuation.parseNotificationResult(this));
            } catch (Exception e) {
                // A throw fails the next task instead of escaping into the executor.
                next.setException(e);
            }
        });
        return next.task;
    }

    /** Blocks until the task completes. */
    synchronized void awaitDone() throws InterruptedException {
        while (!complete) wait();
    }
}
