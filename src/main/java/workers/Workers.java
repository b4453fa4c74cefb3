package workers;

import android.os.Process;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import threads.CustomThreadFactory;

/** The crash reporter's worker threads; disk writes run one at a time, in order. */
public final class Workers {
    /**
     * One thread, so disk writes run in submit order and never overlap.
     */
    public final ExecutorService diskWriter = Executors.newSingleThreadExecutor(
            new CustomThreadFactory("Crashlytics Disk Write", Process.THREAD_PRIORITY_BACKGROUND, null));
}
