/*
 * Robolectric tests that drive small runtime components one at a time: an upload run through the
 * JobScheduler service, providers and factories built from lambdas, and DispatchRunnable feeding a
 * set-once provider, a growing set and an event dispatcher. They also cover linked handlers, a
 * thread factory, task helpers, app deletion and a sessions component. Inputs are lambdas
 * returning fixed objects, so identity checks show which input reached which getter. Callbacks
 * append to seen, which JUnit gives each test fresh.
 */
package app.tasks;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.job.JobParameters;
import android.os.*;
import android.os.Process;
import androidx.lifecycle.TripleHolder;
import app.core.SharedHelper;
import app.events.PluginHandler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import components.*;
import coroutinecontext.ExecutionContext;
import delivery.*;
import firebaseapp.AppHandle;
import inject.*;
import java.util.*;
import java.util.concurrent.*;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import payloads.Event;
import sessions.SessionsComponent;
import sessionsettings.SessionSettings;
import support.ChainedHandler;
import tasks.*;
import threads.CustomThreadFactory;
import time.TimeSource;
import transport.*;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void uploadJobDeliversAndFinishes() throws Exception {
        // Queued at DEFAULT priority, while the job below asks for HIGHEST on the same backend;
        // the event is still expected to be delivered.
        new TransportHandle(new TransportContext("job", Priority.DEFAULT)).send("event-1");
        PersistableBundle extras = new PersistableBundle();
        extras.putString("backendName", "job");
        extras.putInt("priority", Priority.HIGHEST.ordinal());
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        ShadowJobService shadow = Shadow.extract(service);
        // Only job id 7 and the extras are filled in; true from onStartJob means the work goes on
        // after it returns.
        assertTrue(service.onStartJob(new JobParameters(null, null, 7, extras, null, null, 0, false, false, false, null, null, null)));
        // Polls every 10 ms until the job reports finished or 5 s (5_000_000_000 ns) pass; on
        // timeout the next assertion fails instead of the test hanging.
        for (long end = System.nanoTime() + 5_000_000_000L; !shadow.getIsJobFinished() && System.nanoTime() < end; ) Thread.sleep(10);
        assertTrue(shadow.getIsJobFinished() && !shadow.getIsRescheduleNeeded());
        assertEquals(Arrays.asList("event-1"), DeliveryRuntime.getInstance().uploader.delivered("job"));
    }

    @Test
    public void transportFactoriesAndWorkInitializer() {
        // The database itself is not opened: Robolectric's SQLite has no Linux Arm build.
        TransportFactory db = (TransportFactory) new PluginHandler(0, (Provider) () -> app).get();
        assertEquals("com.google.android.datatransport.events", db.getDatabaseName());
        TripleHolder creation = (TripleHolder) new PluginHandler(10, new InstanceFactory(app)).get();
        // The third element is a clock: its reading, taken first, cannot exceed the elapsed
        // realtime read after it.
        assertTrue(creation.first == app && ((TimeSource) creation.third).now() <= SystemClock.elapsedRealtime());

        Executor executor = Runnable::run;
        TransportStore store = new TransportStore() { };
        TripleHolder scheduler = new TripleHolder(null, null, null, 0);
        SharedHelper init = (SharedHelper) new SharedHelper((Provider) () -> executor, (Provider) () -> store,
                new TripleHolder((Provider) () -> scheduler, null, null, 0), (Provider) () -> store, 10).get();
        // get() yields a SharedHelper reporting variant 9, not the 10 the factory was built with.
        assertEquals(9, init.getVariant());
        // The scheduler comes from the provider nested in the TripleHolder; the fourth provider,
        // which also returns store, is not checked.
        assertTrue(init.getPrimary() == executor && init.getSecondary() == store && init.getTertiary() == scheduler);
    }

    @Test
    public void deferredProviderIsSetOnlyOnce() {
        DeferredProvider deferred = new DeferredProvider(seen::add);
        assertNull(deferred.get());
        ValueProvider provider = () -> "v";
        new DispatchRunnable(deferred, 8, provider).run();
        // The consumer got the provider object itself, not its value "v".
        assertEquals(Arrays.asList(provider), seen);
        try {
            // A second set on the same DeferredProvider throws IllegalStateException, and the
            // first value stays.
            new DispatchRunnable(deferred, 8, (ValueProvider) () -> "w").run();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("v", deferred.get());
    }

    @Test
    public void lazySetEventsAndChainedHandlers() {
        LazySet set = new LazySet(Collections.singletonList(() -> "a"));
        new DispatchRunnable(set, 9, (ValueProvider) () -> "b").run();
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), set.get());
        new DispatchRunnable(set, 9, (ValueProvider) () -> "c").run();
        // Size 3 after adding "c" shows get() reflects providers added after an earlier call
        // rather than a stored result.
        assertEquals(3, set.get().size());
        Event event = new Event(String.class, "p");
        // The dispatcher adds the event to seen, which is still empty because earlier steps only
        // used the set.
        new DispatchRunnable((flows.EventDispatcher) seen::add, 99, event).run();
        ChainedHandler first = new ChainedHandler(Runnable::run, v -> seen.add("1" + v));
        first.next = new ChainedHandler(Runnable::run, v -> seen.add("2" + v));
        // first runs its own callback, then passes the value on to next, giving "1x" before "2x".
        first.handle("x");
        assertEquals(Arrays.asList(event, "1x", "2x"), seen);
    }

    @Test
    public void threadsTasksAndAppDelete() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        Object[] onWorker = new Object[2];
        // The worker reads its priority and StrictMode policy from inside itself, since both are
        // per-thread settings the factory has to apply on the new thread.
        Thread worker = new CustomThreadFactory("T", Process.THREAD_PRIORITY_BACKGROUND, policy).newThread(() -> {
            onWorker[0] = Process.getThreadPriority(Process.myTid());
            onWorker[1] = StrictMode.getThreadPolicy().toString();
        });
        worker.start();
        worker.join(5_000);
        assertEquals(Arrays.asList(Process.THREAD_PRIORITY_BACKGROUND, policy.toString()), Arrays.asList(onWorker));

        assertEquals(42, TaskUtil.await(TaskUtil.call(Executors.newSingleThreadExecutor(), () -> 42)));
        IllegalStateException boom = new IllegalStateException();
        try {
            // A throwing callable fails the task; await raises ExecutionException with that same
            // exception object as its cause.
            TaskUtil.await(TaskUtil.call(Runnable::run, () -> { throw boom; }));
            fail();
        } catch (ExecutionException e) {
            assertSame(boom, e.getCause());
        }
        // Deleting an app that is already gone counts as done too.
        AppHandle handle = AppHandle.initializeApp(app, "to-delete");
        // Two rounds: the first deletes the app, the second runs against an app already gone; each
        // must resolve the task with Unit.
        for (int round = 0; round < 2; round++) {
            TaskCompletion done = new TaskCompletion();
            new DispatchRunnable("to-delete", done).run();
            assertSame(Unit.INSTANCE, TaskUtil.await(done.task));
        }
        assertTrue(handle.isDeleted());
    }

    @Test
    public void sessionsComponentBindsWhenEnabled() {
        // The nanoTime suffix keeps the app name unique, so no earlier app with the same name is
        // picked up.
        AppHandle handle = AppHandle.initializeApp(app, "sessions-" + System.nanoTime());
        ExecutionContext background = new ExecutionContext(EmptyCoroutineContext.INSTANCE);
        // Settings built with true enable the component; the binder lambda records what it is
        // asked to bind.
        SessionsComponent component = (SessionsComponent) new SharedHelper(new InstanceFactory(handle),
                (sessiondi.Provider) () -> new SessionSettings(true), (sessiondi.Provider) () -> background,
                (sessiondi.Provider) () -> (sessions.LifecycleServiceBinder) seen::add, 0).get();
        assertTrue(component.app == handle && component.backgroundContext == background);
        // The binder received exactly the application, once, by the time get() returned.
        assertEquals(Arrays.asList(app), seen);
    }
}
