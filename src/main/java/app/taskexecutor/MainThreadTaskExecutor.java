package app.taskexecutor;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging.Logger;

public final class MainThreadTaskExecutor extends Logger {
    public final Object lock = new Object();
    public volatile Handler mainHandler;
    /** The disk I/O pool (arch_disk_io_N threads). */
    public final ExecutorService diskIO;

    /**
     * API 28 and up uses Handler.createAsync. Older versions reflectively call Handler's constructor
     * that takes a Looper, a callback and a boolean, passing true.
     */
    public static Handler createAsyncHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Handler.createAsync(looper);
        }
        try {
            return Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException unused) {
            return new Handler(looper);
        } catch (InvocationTargetException unused2) {
            return new Handler(looper);
        }
    }

    public MainThreadTaskExecutor() {
        super(16);
        this.diskIO = Executors.newFixedThreadPool(4, new NamedThreadFactory());
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    /** The main-thread handler is made once, on first use. */
    public void postToMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = createAsyncHandler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
