/*
 * Exercises coroutine helpers through the Kotlin coroutine API called from Java. It covers a
 * producer coroutine that closes its channel and accepts only one completion handler, an
 * interruptible blocking body whose interrupt becomes a cancellation message, a task that waits
 * for a lifecycle state and is cancelled if the lifecycle is already destroyed, and a
 * window-layout flow that registers its backend callback and unregisters it once collection stops.
 * Raw Function2 lambdas stand in for suspend blocks, and the launch helper starts each one in
 * GlobalScope.
 */
package coroutine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Looper;
import androidx.lifecycle.*;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import callbacks.Consumer;
import channelsupport.ChannelFactory;
import datastore.flow.SuspendTask;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.*;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowKt;
import lambdas.SuspendBlock;
import window.WindowInfoTracker;
import windowbackend.WindowBackend;

/** The producer job and its close handler, runInterruptible, run-while-at-least, the window-layout flow. */
@RunWith(RobolectricTestRunner.class)
public class CoroutineHelpersTest {
    /**
     * Generic erasure lets this throw a checked exception without declaring it, which is how the
     * InterruptedException below leaves a Function0 lambda.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> void sneaky(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Starts the block in GlobalScope on the given dispatcher with default start; the raw
     * Function2 is taken as a suspend block of scope and continuation.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Job launch(CoroutineDispatcher on, Function2 block) {
        return BuildersKt.launch(GlobalScope.INSTANCE, on, CoroutineStart.DEFAULT, block);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void producerClosesItsChannelAndRunsItsOneHandler() {
        List<Object> causes = new ArrayList<>();
        // The unconfined dispatcher runs the producer body inline during start, so its completion
        // has happened by the time the next assertions run.
        ProducerCoroutine producer = new ProducerCoroutine(Dispatchers.getUnconfined(), ChannelFactory.create(-2, null, 4));
        producer.registerHandler(causes::add);
        try {
            // A second handler is rejected while the first one is still waiting, and the message
            // starts with the already-registered text.
            producer.registerHandler(causes::add);
            fail("second handler taken");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Another handler is already registered"));
        }
        // The block resumes the producer with v. That completes the coroutine, which closes the
        // channel for sending and calls the one handler with a null cause, giving [null].
        producer.start(CoroutineStart.DEFAULT, producer, (Function2) (receiver, c) -> ((ProducerCoroutine) receiver).resumeWithValue("v"));
        assertTrue(producer.getChannel().channel.isClosedForSend());
        assertEquals("[null]", causes.toString());
        try {
            // Once the handler has been invoked, a new registration fails with a different, exact
            // message.
            producer.registerHandler(causes::add);
            fail("handler after the invoked one");
        } catch (IllegalStateException expected) {
            assertEquals("Another handler was already registered and successfully invoked", expected.getMessage());
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void runInterruptibleRunsTheBlockAndTurnsAnInterruptIntoCancellation() throws Exception {
        List<Object> ran = new ArrayList<>();
        // The body runs the Function0 once on the IO dispatcher; ran holds one entry afterwards.
        BuildersKt.runBlocking(Dispatchers.getIO(), (Function2) new SuspendBody((kotlin.jvm.functions.Function0) () -> ran.add("ran"), null, 7));
        assertEquals(1, ran.size());

        CountDownLatch started = new CountDownLatch(1);
        List<String> failures = new ArrayList<>();
        // This body signals that it has started, then waits up to 10 seconds on a latch that
        // nothing counts down, so only an interrupt ends the wait early.
        SuspendBody blocking = new SuspendBody((kotlin.jvm.functions.Function0) () -> {
            started.countDown();
            try {
                return new CountDownLatch(1).await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Rethrows the interrupt as it is; the return null after it never runs and only
                // satisfies the compiler.
                sneaky(e);
                return null;
            }
        }, null, 7);
        // The wrapper records the message of any CancellationException from the body and rethrows
        // it, so the job still ends as cancelled.
        Job job = launch(Dispatchers.getIO(), (s, c) -> {
            try {
                return blocking.invoke(s, c);
            } catch (CancellationException e) {
                failures.add(e.getMessage());
                throw e;
            }
        });
        // Waiting until the body is running ensures the cancel below interrupts a blocked thread
        // rather than cancelling a job whose body never started.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        job.cancel(null);
        // Joining inside runBlocking waits for the cancelled job to finish, so the failure message
        // has been recorded before it is checked.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> job.join(c));
        assertEquals("[Blocking call was interrupted due to parent cancellation]", failures.toString());
    }

    /**
     * A minimal LifecycleOwner whose registry starts in INITIALIZED and changes only through the
     * events the test sends.
     */
    static final class Owner implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public androidx.lifecycle.Lifecycle getLifecycle() {
            return lifecycle;
        }
    }

    /**
     * Counts how often it runs, so the test can show whether the lifecycle gate let it through.
     */
    static final class Block extends SuspendBlock {
        int runs;

        @Override
        public Object run(Object arg, Continuation<? super Object> continuation) {
            runs++;
            return "done";
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void blockWaitsForTheLifecycleAndNeverRunsWhenDestroyed() {
        Owner owner = new Owner();
        Block block = new Block();
        // The SuspendTask holds the block until the lifecycle reaches its state; in INITIALIZED it
        // has not run yet, as the zero count shows.
        Job job = launch(Dispatchers.getUnconfined(), new SuspendTask(owner.lifecycle, block, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, block.runs);
        // ON_CREATE releases the block, which then runs exactly once, and the job completes
        // without being cancelled.
        owner.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, block.runs);
        assertTrue(job.isCompleted() && !job.isCancelled());

        Owner gone = new Owner();
        // This lifecycle is created and then destroyed before the task is launched.
        gone.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        gone.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        Block never = new Block();
        // Launched against a destroyed lifecycle, the task cancels its job and never runs the
        // block.
        Job cancelled = launch(Dispatchers.getUnconfined(), new SuspendTask(gone.lifecycle, never, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.isCancelled());
        assertEquals(0, never.runs);
    }

    @Test
    public void windowLayoutFlowRegistersAndUnregistersItsCallback() throws Exception {
        List<String> calls = new ArrayList<>();
        // The fake backend logs registration and, through the executor it is given, delivers one
        // layout value straight away.
        WindowBackend backend = new WindowBackend() {
            @Override
            public void registerLayoutChangeCallback(Activity activity, java.util.concurrent.Executor executor, Consumer<Object> callback) {
                calls.add("register");
                executor.execute(() -> callback.accept("layout"));
            }

            @Override
            public void unregisterLayoutChangeCallback(Consumer<Object> callback) {
                calls.add("unregister");
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // first() returns the first emitted value and then stops collecting, and stopping is what
        // triggers the unregister logged after the register.
        assertEquals("layout", BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (s, c) -> FlowKt.first(new WindowInfoTracker(backend).windowLayoutInfo(activity), c)));
        assertEquals("[register, unregister]", calls.toString());
    }
}
