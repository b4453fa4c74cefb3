package support;

import app.tasks.DispatchRunnable;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/** One step of a handler chain: does its own step, then hands the value on to next on the executor. */
public final class ChainedHandler {
    public Object next;
    private final Executor executor;
    private final Consumer<Object> step;

    public ChainedHandler(Executor executor, Consumer<Object> step) {
        this.executor = executor;
        this.step = step;
    }

    public void handle(Object value) {
        // The step runs on the caller's thread; only the hand-off goes to the executor.
        step.accept(value);
        // next is read at call time, so a link set later still gets later values.
        if (next != null) executor.execute(new DispatchRunnable(this, 22, value));
    }
}
