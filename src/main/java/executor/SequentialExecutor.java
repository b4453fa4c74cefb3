package executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Runs tasks on the given executor; a task that throws is reported and does not stop later ones. */
public final class SequentialExecutor implements Executor {
    private final ExecutorService delegate;

    public SequentialExecutor(ExecutorService delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        // Order and concurrency are whatever the delegate provides.
        delegate.execute(() -> {
            try {
                // Only RuntimeException is caught; an Error still propagates out of the task.
                command.run();
            } catch (RuntimeException e) {
                android.util.Log.e("SequentialExecutor", "Background execution failure.", e);
            }
        });
    }
}
