/*
 * Runs a task, first lowering the current thread to background priority when the kind is 0.
 */
package threads;

import android.os.Process;

/** Kind 0: runs the wrapped task at background thread priority. */
public final class PriorityRunnable implements Runnable {
    public final int kind;
    public final Runnable task;

    public PriorityRunnable(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        // Any other kind runs the task at the thread's current priority.
        if (kind == 0) {
            // The change is not undone after the task returns.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        task.run();
    }
}
