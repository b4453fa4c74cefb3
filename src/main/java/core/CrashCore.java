package core;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The crash reporter's state for this run: its controller, last run's crash, and the log. */
public final class CrashCore {
    private static final int MAX_LOG_LINES = 64;

    public final CrashController controller;
    /** A crashed run leaves a marker file in the directory; it is consumed here. */
    public final Boolean crashedOnPreviousRun;
    private final ArrayDeque<String> log = new ArrayDeque<>();

    public CrashCore(File dir, CrashController controller) {
        this.controller = controller;
        // delete() returns true only when the marker existed, so this reads and consumes it at
        // once. A second core in the same run sees false.
        this.crashedOnPreviousRun = new File(dir, "crash_marker").delete();
    }

    /** Keeps the latest lines only, each stamped with the time in milliseconds. */
    public synchronized void log(String message) {
        // At 64 lines the oldest line is dropped first, so the log never holds more than 64.
        if (log.size() == MAX_LOG_LINES) log.removeFirst();
        log.addLast(System.currentTimeMillis() + " " + message);
    }

    public synchronized List<String> logLines() {
        // Returns a copy, so callers can read it after the lock is released.
        return new ArrayList<>(log);
    }
}
