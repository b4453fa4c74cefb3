package utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import app.events.PhonePeHelper;
import app.events.SdkContext;
import java.util.List;

/** Package lookups for the payment app and the other UPI apps, through the app context. */
public final class PackageUtils {
    // The payment app's package, as its bound-service component names it; test environments talk
    // to its simulator build.
    private static final String PAYMENT_APP = "com.valdano.app";
    /**
     * Only one of the two is returned per session, chosen by getPhonePePackageName.
     */
    private static final String PAYMENT_APP_SIMULATOR = "com.valdano.simulator";

    private PackageUtils() {
    }

    public static String getPhonePePackageName(SdkContext session) {
        return PhonePeHelper.INSTANCE.isTestEnvironment(session) ? PAYMENT_APP_SIMULATOR : PAYMENT_APP;
    }

    /** The payment app whose signature and service the SDK checks. */
    public static String getPackageName(SdkContext session) {
        return getPhonePePackageName(session);
    }

    /** -1 when the package is not installed. */
    public static long getVersionCode(SdkContext session, String packageName) {
        // Lookups use the static app context rather than the session argument.
        Context context = SdkContext.appContext;
        // No app context yet reads as not installed, the same -1.
        if (context == null) return -1L;
        try {
            // getLongVersionCode needs API level 28 or later.
            return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1L;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or package name answers false rather than throwing.
        if (context == null || packageName == null) return false;
        try {
            // Only whether the lookup succeeds matters; the returned info is dropped.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Activities that handle the intent; null without an app context. */
    public static List<ResolveInfo> queryIntentActivities(SdkContext session, Intent intent) {
        Context context = SdkContext.appContext;
        // Callers must handle null here as well as the empty list returned when no activity
        // matches.
        return context == null ? null : context.getPackageManager().queryIntentActivities(intent, 0);
    }
}
