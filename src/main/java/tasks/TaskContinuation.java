package tasks;

/** Turns a completed task into the next task's result (a throw fails the next task). */
public interface TaskContinuation {
    /**
     * Called once, on the listener's executor, after the task completes.
     */
    Object parseNotificationResult(PendingTask task) throws Exception;
}
