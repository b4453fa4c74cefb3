/*
 * Gates Android info logging behind one static flag shared by every caller; the flag starts false,
 * so logInfo prints nothing under tag phonepe_payment_sdk until setEnableLogs(true).
 */
package com.valdano.phonepe_payment_sdk;

import android.util.Log;

public final class LogUtil {
    public static final LogUtil INSTANCE = new LogUtil();
    private static boolean enableLogs;

    private LogUtil() {
    }

    public final boolean getEnableLogs() {
        return enableLogs;
    }

    public final void setEnableLogs(boolean enableLogs) {
        LogUtil.enableLogs = enableLogs;
    }

    public final void logInfo(String message) {
        if (enableLogs) {
            Log.i("phonepe_payment_sdk", message);
        }
    }
}
