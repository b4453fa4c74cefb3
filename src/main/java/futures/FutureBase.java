/*
 * Holds one result that any thread may set once, and lets other threads block in get until it
 * arrives. set, setException and cancel all go through finish. Only the first compare-and-set from
 * null wins, so later calls return false. After that win, complete wakes the waiters, which then
 * decode the stored slot in done.
 */
package futures;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A future completed from outside. The value slot stays null until the first completion wins
 * a compare-and-set; a null result is stored as NULL, a failure as a Failure.
 */
public abstract class FutureBase implements Future<Object> {
    /**
     * This marker stands for a null result, because a null slot means not finished yet. set(null)
     * stores NULL, and get maps it back to null.
     */
    public static final Object NULL = new Object();
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    volatile Object value;

    public static final class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<FutureBase, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(FutureBase.class, Object.class, "value");

        public boolean compareAndSetValue(FutureBase future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    static final class Failure {
        final Throwable exception;

        Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    /** Wakes every thread waiting in get(). */
    public static void complete(FutureBase future) {
        // notifyAll runs under the same monitor that get holds while it checks value and calls
        // wait. A completion therefore cannot slip in between that check and the wait, so no
        // wake-up is lost.
        synchronized (future) {
            future.notifyAll();
        }
    }

    public boolean set(Object result) {
        return finish(result == null ? NULL : result);
    }

    public boolean setException(Throwable exception) {
        return finish(new Failure(exception));
    }

    private boolean finish(Object update) {
        if (!ATOMIC_HELPER.compareAndSetValue(this, null, update)) return false;
        complete(this);
        return true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return finish(new Failure(new CancellationException("Future.cancel() was called.")));
    }

    @Override
    public boolean isCancelled() {
        Object v = value;
        // Any CancellationException counts as cancelled, including one passed to setException, not
        // just the one made by cancel.
        return v instanceof Failure && ((Failure) v).exception instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        // The loop checks value again after every wake-up, so a spurious wake-up only leads to
        // another wait.
        synchronized (this) {
            while (value == null) wait();
        }
        return done(value);
    }

    @Override
    public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            // The time left is worked out again on each pass. Example: a 100 ms timeout that wakes
            // early after 30 ms waits about 70 ms more, then throws TimeoutException.
            for (long left; value == null; ) {
                if ((left = deadline - System.nanoTime()) <= 0) throw new TimeoutException();
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return done(value);
    }

    private static Object done(Object v) throws ExecutionException {
        if (v instanceof Failure) {
            Throwable e = ((Failure) v).exception;
            // A cancellation is rethrown unchanged. Every other failure reaches the caller wrapped
            // in an ExecutionException.
            if (e instanceof CancellationException) throw (CancellationException) e;
            throw new ExecutionException(e);
        }
        return v == NULL ? null : v;
    }
}
