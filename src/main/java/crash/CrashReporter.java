package crash;

import channel.StringReceiver;
import core.CrashCore;

/** Entry point of crash reporting; the instance exists once the app has installed it. */
public final class CrashReporter implements StringReceiver {
    private static volatile CrashReporter instance;

    public final CrashCore core;

    private CrashReporter(CrashCore core) {
        this.core = core;
    }

    public static CrashReporter install(CrashCore core) {
        return instance = new CrashReporter(core);
    }

    public static CrashReporter getInstance() {
        CrashReporter reporter = instance;
        if (reporter == null) throw new NullPointerException("FirebaseCrashlytics component is not present.");
        return reporter;
    }

    /** A log line kept with the next report. */
    @Override
    public void accept(String message) {
        core.log(message);
    }
}
