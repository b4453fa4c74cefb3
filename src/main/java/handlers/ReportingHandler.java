/*
 * Each public method hands the work to a DispatchRunnable on a shared pool and returns before that
 * work runs. The runnable gets a target, a distinct int and an argument. Callback methods pass the
 * callback and this handler. log and setUserIdentifier pass the CrashReporter instance, or its
 * core, looked up on the calling thread.
 */
package handlers;

import app.tasks.DispatchRunnable;
import crash.CrashReporter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import plugin.ResultCallback;
import results.ResultValue;

/** The crash reporting plugin: each call runs on a shared pool and answers through its callback. */
public final class ReportingHandler {
    /**
     * A cached pool makes threads on demand and reuses idle ones, so calls never queue behind each
     * other.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * This answers at once on the caller's thread, not through the pool.
     */
    public static void reportError(ResultCallback callback, Exception e) {
        callback.onResult(ResultValue.failure(e));
    }

    public void sendUnsentReports(ResultCallback callback) {
        EXECUTOR.execute(new DispatchRunnable(callback, 15, this));
    }

    public void log(String message) {
        EXECUTOR.execute(new DispatchRunnable(CrashReporter.getInstance(), 16, message));
    }

    public void checkForUnsentReports(ResultCallback callback) {
        EXECUTOR.execute(new DispatchRunnable(callback, 17, this));
    }

    public void didCrashOnPreviousExecution(ResultCallback callback) {
        EXECUTOR.execute(new DispatchRunnable(callback, 18, this));
    }

    public void deleteUnsentReports(ResultCallback callback) {
        EXECUTOR.execute(new DispatchRunnable(callback, 19, this));
    }

    public void setUserIdentifier(String userId) {
        EXECUTOR.execute(new DispatchRunnable(CrashReporter.getInstance().core, 21, userId));
    }
}
