package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

import app.tasks.DispatchRunnable;

/**
 * Queue of a pausing dispatcher: tasks run on the main thread, in order, only while resumed or
 * once finished. DispatchRunnable kind 2 is the enqueue step (offer, then drainQueue()).
 */
public final class DispatchQueue {
    /**
     * Posts to the main thread, where every queued task runs.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /**
     * Starts paused, so nothing runs until resume or finish.
     */
    private boolean paused = true;
    private boolean finished;
    private boolean draining;

    public boolean canRun() {
        return finished || !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!paused) {
            return;
        }
        // Reached only while paused. A finished dispatcher can still be paused, but it can never
        // be resumed.
        if (finished) {
            throw new IllegalStateException("Cannot resume a finished dispatcher");
        }
        paused = false;
        drainQueue();
    }

    public void finish() {
        // After finish, canRun stays true, so queued and later tasks run even while paused.
        finished = true;
        drainQueue();
    }

    /** Runs queued tasks while allowed; a task that enqueues more does not nest the loop. */
    public void drainQueue() {
        // A task that queues more work returns here; the outer loop picks that work up.
        if (draining) {
            return;
        }
        draining = true;
        try {
            // canRun is checked before every task, so a task that pauses stops the drain and
            // leaves the rest queued.
            while (!queue.isEmpty() && canRun()) {
                Runnable next = queue.poll();
                if (next != null) {
                    next.run();
                }
            }
        } finally {
            draining = false;
        }
    }

    public void dispatchAndEnqueue(Runnable block) {
        DispatchRunnable enqueue = new DispatchRunnable(this, 2, block);
        // Off the main thread, or when the task could run at once, it goes through the main
        // looper so it never runs inside the caller's frame.
        if (Looper.myLooper() != Looper.getMainLooper() || canRun()) {
            MAIN.post(enqueue);
        } else {
            // On the main thread while paused, the task is queued directly and waits for resume or
            // finish.
            enqueue.run();
        }
    }
}
