/*
 * Creates threads through the platform default factory, naming each one with the prefix and a
 * running count.
 */
package threads;

import android.os.StrictMode;
import app.tasks.DispatchRunnable;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/** Named threads that set their own priority and strict-mode policy before running work. */
public final class CustomThreadFactory implements ThreadFactory {
    /**
     * Only the platform default factory's thread defaults are reused here.
     */
    private static final ThreadFactory DEFAULT = Executors.defaultThreadFactory();

    /**
     * Shared by every thread this factory makes, so the numbers stay unique under concurrent
     * calls.
     */
    private final AtomicLong count = new AtomicLong();
    private final String namePrefix;
    public final int priority;
    /** Null keeps the thread's policy. */
    public final StrictMode.ThreadPolicy threadPolicy;

    public CustomThreadFactory(String namePrefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.namePrefix = namePrefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The work is wrapped in a DispatchRunnable that also holds this factory, so its priority
        // and threadPolicy can be reached when the thread runs.
        Thread thread = DEFAULT.newThread(new DispatchRunnable(this, 10, r));
        // Locale.ROOT keeps the digits ASCII; with prefix "Io", the first two threads are "Io
        // Thread #0" and "Io Thread #1".
        thread.setName(String.format(Locale.ROOT, "%s Thread #%d", namePrefix, count.getAndIncrement()));
        return thread;
    }
}
