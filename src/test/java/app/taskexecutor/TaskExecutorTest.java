/*
 * Robolectric tests for threading utilities: the shared arch executor's disk and main-thread
 * paths, and thread naming from a counter. They also cover a serial executor that hands tasks one
 * at a time to a backing executor, and completing a future from a callable through
 * DispatchRunnable. Integer progressions are checked for their iterator and equality. Results from
 * other threads are passed back through a blocking queue with a timeout, and main-thread work runs
 * only when the Robolectric main looper is idled.
 */
package app.taskexecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Handler;
import android.os.Looper;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.tasks.DispatchRunnable;
import ranges.IntProgression;
import serial.SerialExecutor;
import threads.FutureCompleter;

/** The arch executors, thread factories, serial queue, future completion and progressions. */
@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    @Test
    public void archExecutorRunsOnDiskThreadsAndTheMainThread() throws Exception {
        ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
        // getInstance returns one shared instance.
        assertSame(executor, ArchTaskExecutor.getInstance());
        java.util.concurrent.LinkedBlockingQueue<String> diskThread = new java.util.concurrent.LinkedBlockingQueue<>();
        // The blocking queue carries the thread name back; poll waits up to 5 seconds and returns
        // null on timeout.
        executor.executeOnDiskIO(() -> diskThread.offer(Thread.currentThread().getName()));
        assertTrue(diskThread.poll(5, TimeUnit.SECONDS).startsWith("arch_disk_io_"));

        List<Boolean> onMain = new ArrayList<>();
        // Posted work runs only when the main looper is idled below, and isMainThread is true
        // inside it.
        executor.postToMainThread(() -> onMain.add(executor.isMainThread()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", onMain.toString());

        Handler handler = MainThreadTaskExecutor.createAsyncHandler(Looper.getMainLooper());
        assertSame(Looper.getMainLooper(), handler.getLooper());
        // The counter's starting value, 5, appears as the name suffix of this first thread.
        Thread continuation = new NamedThreadFactory(new AtomicLong(5)).newThread(() -> { });
        assertEquals("awaitEvenIfOnMainThread task continuation executor5", continuation.getName());
    }

    @Test
    public void serialQueueRunsInOrderPastAFailingTask() {
        List<Runnable> backing = new ArrayList<>();
        // The backing executor only records tasks, so the test decides when each one runs.
        SerialExecutor serial = new SerialExecutor(backing::add);
        List<String> ran = new ArrayList<>();
        serial.execute(() -> ran.add("a"));
        serial.execute(() -> {
            throw new IllegalStateException("b");
        });
        serial.execute(() -> ran.add("c"));
        // After three calls to execute, only one task has been handed on: the next is passed to
        // the backing executor only after the current one runs.
        assertEquals(1, backing.size());
        // backing.size() is read on each pass because running a task appends the next one.
        for (int i = 0; i < backing.size(); i++) {
            try {
                backing.get(i).run();
            } catch (IllegalStateException expected) {
                ran.add(expected.getMessage());
            }
        }
        assertEquals("[a, b, c]", ran.toString());
    }

    @Test
    public void futureCompletion() throws Exception {
        FutureCompleter value = new FutureCompleter();
        // Kind 11 runs the callable and completes the future with its result.
        new DispatchRunnable((java.util.concurrent.Callable<Object>) () -> "v", 11, value).run();
        assertEquals("v", value.future.get());
        FutureCompleter none = new FutureCompleter();
        // A null result still completes the future, with null as its value.
        new DispatchRunnable((java.util.concurrent.Callable<Object>) () -> null, 11, none).run();
        assertTrue(none.future.isDone());
        assertNull(none.future.get());
        FutureCompleter failed = new FutureCompleter();
        // A thrown checked exception fails the future, and get() wraps it in ExecutionException.
        new DispatchRunnable((java.util.concurrent.Callable<Object>) () -> {
            throw new java.io.IOException("io");
        }, 11, failed).run();
        try {
            failed.future.get();
            fail("no failure");
        } catch (ExecutionException expected) {
            assertEquals("io", expected.getCause().getMessage());
        }
    }

    @Test
    public void progressionsAndTheirIterator() {
        List<Object> values = new ArrayList<>();
        // From 1 with step 3 and bound 8, the values are 1, 4 and 7; the next, 10, would pass the
        // bound.
        for (Object v : new IntProgression(1, 8, 3)) values.add(v);
        assertEquals("[1, 4, 7]", values.toString());
        // toString shows the last value actually reached, 7, rather than the bound 8.
        assertEquals("1..7", new IntProgression(1, 8, 3).toString());

        // A start above the end with a positive step gives an empty progression equal to the EMPTY
        // constant.
        IntProgression empty = new IntProgression(5, 2, 1);
        assertTrue(empty.isEmpty());
        assertEquals(IntProgression.EMPTY, empty);
        IntProgression down = new IntProgression(5, 1, -2);
        assertFalse(down.isEmpty());
        // The same bounds with step 2 give an empty progression, so it does not equal the
        // non-empty down progression.
        assertNotEquals(new IntProgression(5, 1, 2), down);
        Iterator<Integer> it = empty.iterator();
        assertFalse(it.hasNext());
        try {
            it.next();
            fail("value from an empty progression");
        } catch (NoSuchElementException expected) {
        }
    }
}
