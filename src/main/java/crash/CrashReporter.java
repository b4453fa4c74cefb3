package crash;

import android.content.Context;
import channel.StringReceiver;
import core.CrashController;
import core.CrashCore;
import delivery.TransportContext;
import delivery.TransportHandle;
import encoding.ReportSender;
import encoding.ReportTransforms;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import metadata.UserMetadata;
import model.CrashReport;
import sdk.SdkService;
import transport.Priority;
import workers.Workers;

/** Entry point of crash reporting; the instance exists once the app has installed it. */
public final class CrashReporter implements StringReceiver {
    /**
     * volatile, so getInstance on other threads sees the reporter once it is installed.
     */
    private static volatile CrashReporter instance;
    private static Context installedFor;

    public final CrashCore core;

    private CrashReporter(CrashCore core) {
        this.core = core;
    }

    public static CrashReporter install(CrashCore core) {
        return instance = new CrashReporter(core);
    }

    /**
     * Installs crash reporting at the app's start, once per process: a core over the app's files
     * directory, its reports in crash-reports. An uncaught exception is recorded (a report and the
     * crash marker) before it goes on to the handler that was there before.
     */
    public static synchronized CrashReporter start(Context context) {
        Context app = context.getApplicationContext();
        // The same application context returns the existing reporter. Neither a second core nor a
        // second uncaught-exception handler is installed.
        if (app == installedFor) return instance;
        installedFor = app;
        File dir = app.getFilesDir();
        File reports = new File(dir, "crash-reports");
        // The result is ignored, since a directory that already exists is fine.
        reports.mkdirs();
        CrashCore core = new CrashCore(dir, new CrashController(reports, new UserMetadata(dir, new Workers()),
                new ReportSender(new TransportHandle(new TransportContext("cct", Priority.DEFAULT)))));
        // Read before it is replaced, so each crash still reaches the earlier handler, if there is
        // one.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            record(core, dir, reports, e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
        return install(core);
    }

    /** Writes the crash's report (with the log) and the marker the next run's core reads. */
    static void record(CrashCore core, File dir, File reports, Throwable e) {
        List<String> frames = new ArrayList<>();
        // Frames are trimmed first, then stored as their string form.
        for (StackTraceElement frame : new SdkService(0).trimStackTrace(e.getStackTrace())) frames.add(frame.toString());
        // The timestamp is in seconds, for example 12345678 ms gives 12345. String.valueOf turns a
        // null message into "null". The log lines are copied at crash time.
        CrashReport report = new CrashReport().set("platform", 4).set("timestamp", System.currentTimeMillis() / 1000)
                .set("type", e.getClass().getName()).set("reason", String.valueOf(e.getMessage()))
                .set("frames", frames).set("logs", core.logLines());
        try {
            // Millisecond file names keep successive crash reports apart. The marker is created
            // only after the report was written.
            Files.write(new File(reports, "crash-" + System.currentTimeMillis() + ".json").toPath(), (byte[]) ReportTransforms.DEFAULT.apply(report));
            new File(dir, "crash_marker").createNewFile();
        } catch (Exception ignored) {
            // The crash goes on to the previous handler even when it could not be written.
        }
    }

    public static CrashReporter getInstance() {
        CrashReporter reporter = instance;
        // Thrown until start or install has run in this process.
        if (reporter == null) throw new NullPointerException("FirebaseCrashlytics component is not present.");
        return reporter;
    }

    /** A log line kept with the next report. */
    @Override
    public void accept(String message) {
        core.log(message);
    }
}
