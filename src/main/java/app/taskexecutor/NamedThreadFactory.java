/*
 * A thread factory with two modes, fixed by which constructor is used. The no-argument form names
 * threads arch_disk_io_0, arch_disk_io_1 and so on from its own AtomicInteger. The AtomicLong form
 * wraps each task in a PriorityRunnable on a thread from the default factory and appends the
 * counter straight after the name text, with no separator.
 */
package app.taskexecutor;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import threads.PriorityRunnable;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    /**
     * The real type of this field must match kind, AtomicInteger for 0 and AtomicLong for 1, or
     * the cast in newThread throws ClassCastException.
     */
    public final Number counter;

    public NamedThreadFactory() {
        this.kind = 0;
        this.counter = new AtomicInteger(0);
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0: {
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + ((AtomicInteger) this.counter).getAndIncrement());
                return thread;
            }
            default: {
                Thread thread2 = Executors.defaultThreadFactory().newThread(new PriorityRunnable(0, runnable));
                thread2.setName("awaitEvenIfOnMainThread task continuation executor" + ((AtomicLong) this.counter).getAndIncrement());
                return thread2;
            }
        }
    }

    /**
     * The counter belongs to the caller, so factories that share one AtomicLong number their
     * threads in a single sequence.
     */
    public NamedThreadFactory(AtomicLong atomicLong) {
        this.kind = 1;
        this.counter = atomicLong;
    }
}
