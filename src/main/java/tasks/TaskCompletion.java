/*
 * Completes its PendingTask; set methods throw if already complete, try methods return false
 * instead.
 */
package tasks;

/** The writing side of a {@link PendingTask}: the first result or exception wins. */
public class TaskCompletion {
    public final PendingTask task = new PendingTask();

    public PendingTask getTask() {
        return task;
    }

    public void setResult(Object result) {
        // complete returns false when the task already finished, so a second setResult throws.
        if (!task.complete(result, null)) throw new IllegalStateException("Task is already complete");
    }

    public void setException(Exception e) {
        if (!task.complete(null, e)) throw new IllegalStateException("Task is already complete");
    }

    public boolean trySetResult(Object result) {
        return task.complete(result, null);
    }

    public boolean trySetException(Exception e) {
        return task.complete(null, e);
    }
}
