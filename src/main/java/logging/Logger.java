package logging;

/**
 * Base of the task executors, and the short static log calls of the bridge and web screens; the
 * log calls hand on to SdkLogger.
 */
public class Logger {
    public final int kind;

    public Logger(int kind) {
        this.kind = kind;
    }

    /**
     * Debug level; it is dropped when the current sink has logging turned off.
     */
    public static void log(String tag, String message, Throwable error) {
        SdkLogger.log(tag, message, error);
    }
}
