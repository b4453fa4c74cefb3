package coroutine;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;

/**
 * Interrupt state of a blocking block run for a job (runInterruptible). States: 0 working,
 * 1 finished, 2 interrupting, 3 interrupted. The job's cancellation interrupts the thread that
 * built this object, but only while the block is working.
 */
public final class ThreadState implements Function1<Throwable, Unit> {
    public static final AtomicIntegerFieldUpdater<ThreadState> stateUpdater =
            AtomicIntegerFieldUpdater.newUpdater(ThreadState.class, "state");

    private volatile int state;
    /**
     * Captured at construction, so the object must be built on the thread that runs the block.
     */
    private final Thread target = Thread.currentThread();
    /** The completion handle registered on the job; disposed when the block finishes. */
    public DisposableHandle cancelHandle;

    @Override
    public Unit invoke(Throwable cause) {
        while (true) {
            int current = state;
            if (current == 0) {
                // Claiming 2 first keeps clearInterrupt from finishing between the check and the
                // interrupt. Without it, the thread could be interrupted after leaving the block.
                if (stateUpdater.compareAndSet(this, 0, 2)) {
                    target.interrupt();
                    // A plain write is enough here, because only the canceller holding state 2
                    // moves it on.
                    state = 3;
                    return Unit.INSTANCE;
                }
            } else if (current == 1 || current == 2 || current == 3) {
                // The block has finished or is already interrupted, so at most one interrupt is
                // ever sent.
                return Unit.INSTANCE;
            } else {
                invalidState(current);
            }
        }
    }

    /** Ends the block: stops further interrupts and clears one that was already delivered. */
    public void clearInterrupt() {
        while (true) {
            int current = state;
            if (current == 0) {
                if (stateUpdater.compareAndSet(this, 0, 1)) {
                    // Once state 1 is set, a later invoke is already a no-op. Disposing also
                    // detaches the handler from the job.
                    if (cancelHandle != null) {
                        cancelHandle.dispose();
                    }
                    return;
                }
            } else if (current == 2) {
                // the canceller is interrupting right now; wait for it to finish
                Thread.onSpinWait();
            } else if (current == 3) {
                // Clears the interrupt flag so it does not reach code running after the block.
                Thread.interrupted();
                return;
            } else {
                invalidState(current);
            }
        }
    }

    public static void invalidState(int state) {
        throw new IllegalStateException("Illegal state " + state);
    }
}
