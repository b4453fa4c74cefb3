/*
 * Reads the reports directory once at construction to record whether reports are waiting. It also
 * registers a continuation on the disk-writer worker that runs only after sendDecision gets a
 * result. That continuation lists the directory again, reads each report as UTF-8 text for the
 * sender when sending, deletes it, and then completes sendCompletion.
 */
package core;

import encoding.ReportSender;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import metadata.UserMetadata;
import tasks.TaskCompletion;

/**
 * Keeps the crash reports left in a directory until the app decides: sendDecision TRUE sends
 * them, FALSE deletes them; either way sendCompletion completes afterwards.
 */
public final class CrashController {
    public final TaskCompletion sendDecision = new TaskCompletion();
    public final TaskCompletion sendCompletion = new TaskCompletion();
    /** TRUE when reports were waiting at start. */
    public final TaskCompletion unsentReportsCheck = new TaskCompletion();
    public final AtomicBoolean unsentCheckStarted = new AtomicBoolean();
    public final UserMetadata userMetadata;

    public CrashController(File reportsDir, UserMetadata userMetadata, ReportSender sender) {
        this.userMetadata = userMetadata;
        File[] waiting = reportsDir.listFiles();
        // A null listing, when the directory is missing or unreadable, counts as no waiting
        // reports.
        unsentReportsCheck.setResult(waiting != null && waiting.length > 0);
        sendDecision.task.continueWith(userMetadata.workers.diskWriter, decided -> {
            // Only an exact Boolean.TRUE sends; FALSE, null or any other result just deletes.
            boolean send = Boolean.TRUE.equals(decided.result());
            // Listed again here, so reports written after construction are included too.
            File[] reports = reportsDir.listFiles();
            for (File report : reports == null ? new File[0] : reports) {
                if (send) sender.enqueueReport(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8));
                report.delete();
            }
            sendCompletion.trySetResult(null);
            return null;
        });
    }

    public void setKey(String key, Boolean value) {
        // A null Boolean is stored as the text "null".
        userMetadata.setCustomKey(key, String.valueOf(value));
    }
}
