package tasks;

import app.tasks.DispatchRunnable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import messaging.ValueTask;

/** Static helpers for tasks: a finished task, a task run on an executor, and a blocking wait. */
public final class TaskUtil {
    private TaskUtil() {
    }

    public static PendingTask forResult(Object result) {
        TaskCompletion completion = new TaskCompletion();
        // Completed before it is returned, so listeners added later run at once.
        completion.setResult(result);
        return completion.task;
    }

    /** Runs the work on the executor; the task fails with whatever it throws. */
    public static PendingTask call(Executor executor, ValueTask work) {
        TaskCompletion completion = new TaskCompletion();
        // The task is returned at once and completes on the executor.
        executor.execute(new DispatchRunnable(work, 14, completion));
        return completion.task;
    }

    /** Waits for the task; a failed task throws ExecutionException with its cause. */
    public static Object await(PendingTask task) throws ExecutionException, InterruptedException {
        // Blocks the calling thread; an interrupt throws InterruptedException and leaves the task
        // open.
        task.awaitDone();
        if (task.isSuccessful()) return task.result();
        // The cause is the task's own exception, not the RuntimeException that result() wraps it
        // in.
        throw new ExecutionException(task.exception());
    }
}
