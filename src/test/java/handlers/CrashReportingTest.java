/*
 * Tests crash reporting through the plugin handler's result callbacks and the state the handler
 * leaves on disk. The main test crashes a thread in one core, then installs a second core over the
 * same files folder and checks that the previous crash is reported once, sent to a per-test upload
 * backend and delivered on flush. Other tests cover deleting pending reports, writing the trimmed
 * user id, parsing settings by version, and cutting long stack traces to their first and last
 * frames. Reports and state use temporary folders when the install helper builds the core.
 */
package handlers;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import app.engine.EngineCache;
import app.events.PluginHandler;
import app.tasks.DispatchRunnable;
import com.zaldavia.user_app.MainActivity;
import core.*;
import crash.CrashReporter;
import delivery.*;
import encoding.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import kotlin.Unit;
import metadata.UserMetadata;
import org.json.JSONObject;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import plugin.ResultCallback;
import results.ResultValue;
import sdk.SdkService;
import settings.SettingsData;
import tasks.TaskUtil;
import transport.Priority;
import workers.Workers;

@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final ReportingHandler handler = new ReportingHandler();
    /**
     * The uploader belongs to a shared runtime singleton, so each test reads only its own
     * backend's queue.
     */
    private final DeliveryRuntime.Uploader uploader = DeliveryRuntime.getInstance().uploader;
    /**
     * nanoTime gives each test instance its own backend name, so pending and delivered reports
     * from other tests never show up here.
     */
    private final String backend = "crash-" + System.nanoTime();
    private File reports, state;
    private CrashCore core;

    /**
     * Writes each pending string as 0.json, 1.json and so on in the reports folder, then builds a
     * core over that state and installs it as the current reporter.
     */
    private void install(String... pending) throws Exception {
        reports = tmp.newFolder();
        state = tmp.newFolder();
        for (int i = 0; i < pending.length; i++) Files.write(new File(reports, i + ".json").toPath(), pending[i].getBytes(UTF_8));
        core = new CrashCore(state, new CrashController(reports, new UserMetadata(state, new Workers()), sender()));
        CrashReporter.install(core);
    }

    /**
     * Each call returns a new ReportSender bound to this test's backend with default priority.
     */
    private ReportSender sender() {
        return new ReportSender(new TransportHandle(new TransportContext(backend, Priority.DEFAULT)));
    }

    /**
     * Hands the method a callback that completes a future, waits up to 5 seconds for it, fails the
     * test on a failure result and returns the plain value.
     */
    private static Object call(Consumer<ResultCallback> method) throws Exception {
        CompletableFuture<ResultValue> result = new CompletableFuture<>();
        method.accept(result::complete);
        ResultValue value = result.get(5, SECONDS);
        assertFalse(String.valueOf(value), value.isFailure());
        return value.value;
    }

    @Test
    public void crashInOneRunIsReportedAndSentInTheNext() throws Exception {
        EngineCache.cachedInstance = null;
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A freshly launched app has no crash from an earlier run to report.
        assertEquals(false, call(handler::didCrashOnPreviousExecution));
        CrashReporter.getInstance().accept("before the crash");
        // The thread dies from an uncaught exception; the JVM runs the uncaught handler on that
        // same thread, so after join the handler has finished.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // The next run's core over the same folder
        state = app.getFilesDir();
        // The reports folder is crash-reports inside the app's files directory.
        reports = new File(state, "crash-reports");
        core = new CrashCore(state, new CrashController(reports, new UserMetadata(state, new Workers()), sender()));
        CrashReporter.install(core);
        assertEquals(true, call(handler::didCrashOnPreviousExecution));
        // The first check finds the crash report and the second answers false, so the first check
        // changes what later checks see.
        assertEquals(true, call(handler::checkForUnsentReports));
        assertEquals(false, call(handler::checkForUnsentReports));
        assertEquals(Unit.INSTANCE, call(handler::sendUnsentReports));
        // Sending runs asynchronously; waiting on the completion task ensures the report has
        // reached the uploader's pending list.
        TaskUtil.await(core.controller.sendCompletion.task);
        List<Object> sent = uploader.pending(backend);
        assertEquals(1, sent.size());
        JSONObject report = new JSONObject((String) sent.get(0));
        // The report's type and reason come from the thrown exception, and its first log line ends
        // with the message logged before the crash.
        assertEquals(4, report.getInt("platform"));
        assertEquals("java.lang.IllegalStateException: boom", report.getString("type") + ": " + report.getString("reason"));
        assertTrue(report.getJSONArray("logs").getString(0).endsWith(" before the crash"));
        // Flushing moves the pending reports to the delivered list, which then equals what was
        // pending.
        assertTrue(sender().flushScheduledReports());
        assertEquals(sent, uploader.delivered(backend));
        // A failing upload still releases the waiting thread.
        assertTrue(new ReportSender(null).flushScheduledReports());
    }

    @Test
    public void deletedReportsAreNotSent() throws Exception {
        // One pending report file is written and then deleted through the handler, so the folder
        // ends up empty and nothing is queued for upload.
        install("{}");
        assertEquals(Unit.INSTANCE, call(handler::deleteUnsentReports));
        TaskUtil.await(core.controller.sendCompletion.task);
        assertEquals(0, reports.list().length);
        assertTrue(uploader.pending(backend).isEmpty());
    }

    @Test
    public void userIdIsTrimmedAndWrittenOnlyWhenChanged() throws Exception {
        install();
        File userData = new File(state, "user-data");
        handler.setUserIdentifier("  bob  ");
        // The user data is written asynchronously, so this polls for up to 5 seconds until the
        // file is no longer empty.
        for (long end = System.nanoTime() + SECONDS.toNanos(5); userData.length() == 0 && System.nanoTime() < end; ) Thread.sleep(10);
        assertEquals("bob", new JSONObject(new String(Files.readAllBytes(userData.toPath()), UTF_8)).getString("userId"));
        assertTrue(userData.delete());
        // bob with a trailing space trims to the id already stored. After an empty task on the
        // disk writer completes, the file is still gone, so an unchanged id is not written again.
        new DispatchRunnable(core, 21, "bob ").run();
        core.controller.userMetadata.workers.diskWriter.submit(() -> { }).get(5, SECONDS);
        assertFalse(userData.exists());
        new DispatchRunnable(core.controller, 20, "plan").run();
        // The dispatch with plan leaves a single custom key, plan, set to the text false.
        assertEquals(Collections.singletonMap("plan", "false"), core.controller.userMetadata.getCustomKeys());
    }

    @Test
    public void settingsParseByVersion() throws Exception {
        PluginHandler parser = new PluginHandler(0, new SdkService(20));
        // Version 3 settings take expires_at, the session event limit, the ANR feature and heap
        // dump collection straight from the JSON.
        SettingsData full = parser.parseSettings(new JSONObject("{settings_version:3,expires_at:77,session:{max_custom_exception_events:3},"
                + "features:{collect_anrs:true},profiling:{heap_dump_collection_enabled:true}}"));
        assertTrue(full.expiresAtMs == 77 && full.sessionSettings.maxCustomExceptionEvents == 3);
        assertTrue(full.featureSettings.collectAnrs && full.profilingSettings.heapDumpCollectionEnabled);
        long before = System.currentTimeMillis();
        // With no session or profiling block the defaults apply: an event limit of 8 and heap
        // dumps off. cache_duration of 10 places the expiry between before+10,000 and
        // before+20,000 ms.
        SettingsData bare = parser.parseSettings(new JSONObject("{settings_version:3,cache_duration:10,features:{}}"));
        assertTrue(bare.sessionSettings.maxCustomExceptionEvents == 8 && !bare.profilingSettings.heapDumpCollectionEnabled);
        assertTrue(bare.expiresAtMs >= before + 10_000 && bare.expiresAtMs < before + 20_000);
        // Version 2 settings ignore the session block, keeping the limit at 8, and expire at least
        // an hour after parsing.
        SettingsData legacy = parser.parseSettings(new JSONObject("{settings_version:2,session:{max_custom_exception_events:3}}"));
        assertEquals(8, legacy.sessionSettings.maxCustomExceptionEvents);
        assertTrue(legacy.expiresAtMs >= before + 3_600_000);
    }

    @Test
    public void stackTracesAreTrimmedMiddleOut() {
        StackTraceElement[] frames = new StackTraceElement[3000];
        for (int i = 0; i < 3000; i++) frames[i] = new StackTraceElement("C", "m" + i, "C.java", i);
        StackTraceElement[] at1024 = Arrays.copyOf(frames, 1024);
        // A trace of 1024 frames comes back as the same array instance, untrimmed.
        assertSame(at1024, new SdkService(0).trimStackTrace(at1024));
        List<StackTraceElement> all = Arrays.asList(frames), trimmed = Arrays.asList(new SdkService(0).trimStackTrace(frames));
        // A trace of 3000 frames keeps its first 512 and its last 512 frames, and 3000 - 512 =
        // 2488 is where the kept tail starts.
        assertEquals(all.subList(0, 512), trimmed.subList(0, 512));
        assertEquals(all.subList(2488, 3000), trimmed.subList(512, 1024));
    }
}
