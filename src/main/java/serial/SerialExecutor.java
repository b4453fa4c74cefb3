package serial;

import app.tasks.DispatchRunnable;
import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/** Runs tasks one after another, in order, on a backing executor. */
public final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private final Executor executor;
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        // Each task schedules the next one when it ends (DispatchRunnable kind 7).
        tasks.add(new DispatchRunnable(this, 7, task));
        // Start a chain only when nothing is running; otherwise the wrapper of the running task
        // picks this one up.
        if (active == null) scheduleNext();
    }

    public synchronized void scheduleNext() {
        // poll gives null on an empty queue, which clears active so the next execute restarts the
        // chain.
        active = tasks.poll();
        if (active != null) executor.execute(active);
    }
}
