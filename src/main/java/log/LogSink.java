package log;

import android.util.Log;

/** Where the SDK's log lines go: Android's log, unless the merchant turned logging off at init. */
public final class LogSink {
    public final boolean isLoggingDisabled;

    public LogSink(boolean isLoggingDisabled) {
        this.isLoggingDisabled = isLoggingDisabled;
    }

    public void write(int priority, String tag, String message, Throwable error) {
        // When logging is off, nothing is written, not even errors.
        if (isLoggingDisabled) return;
        // String.valueOf turns a null message into "null". With an error, its stack trace follows
        // on a new line.
        Log.println(priority, tag, error == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(error));
    }
}
