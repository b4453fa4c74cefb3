/*
 * A process-wide singleton that forwards disk I/O work, posting to the main thread and main-thread
 * checks to one MainThreadTaskExecutor. That executor is created along with the singleton and kept
 * for its whole life.
 */
package app.taskexecutor;

import logging.Logger;

public final class ArchTaskExecutor extends Logger {
    public static volatile ArchTaskExecutor instance;

    public final MainThreadTaskExecutor workRunner;

    /**
     * Double-checked locking. The volatile field lets the fast path skip the lock, and the second
     * null check inside the lock stops two racing threads from each creating an instance.
     */
    public static ArchTaskExecutor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            try {
                if (instance == null) {
                    instance = new ArchTaskExecutor();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
        return instance;
    }

    public ArchTaskExecutor() {
        super(16);
        this.workRunner = new MainThreadTaskExecutor();
    }

    public void executeOnDiskIO(Runnable runnable) {
        workRunner.executeOnDiskIO(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        workRunner.postToMainThread(runnable);
    }

    public boolean isMainThread() {
        return workRunner.isMainThread();
    }
}
