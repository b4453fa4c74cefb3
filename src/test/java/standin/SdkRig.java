package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.events.PhonePeHelper;
import app.events.SdkContext;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import java.util.function.BooleanSupplier;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.robolectric.RuntimeEnvironment;

/** Shared setup for the SDK network tests: the SDK context as init makes it, pointed at SdkServer. */
public final class SdkRig {
    /**
     * Saved by start so that online can put the real network back.
     */
    private static NetworkInfo network;

    private SdkRig() {
    }

    /** The context init would publish, offline, so a batching loop left by an earlier test sends nothing. */
    public static SdkContext start(PhonePeEnvironment environment) throws Exception {
        SdkServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkContext.setAppContext(app);
        SdkContext context = new SdkContext();
        // Published as the helper instance so SDK code finds this context.
        PhonePeHelper.instance = context;
        // Emptied so values put by an earlier test do not carry over.
        SdkContext.cache.map.clear();
        context.put("flow1", "flowId");
        context.put("MID", "com.valdano.android.sdk.MerchantId");
        context.put(environment, "merchantSdkEnv");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        // With no active network the SDK sees itself as offline until online is called.
        shadowOf(cm).setActiveNetworkInfo(null);
        return context;
    }

    public static void online() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Runs a suspend call to its end on this thread. */
    @SuppressWarnings("unchecked")
    public static <T> T run(Function1<Continuation<T>, Object> call) throws InterruptedException {
        // The continuation runBlocking hands over is untyped, hence the unchecked cast.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> call.invoke((Continuation<T>) c));
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sdk_config_store", Context.MODE_PRIVATE);
    }

    /** The serialized events waiting in the batch store. */
    public static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sdk_event_cache", Context.MODE_PRIVATE)
                .getString("1bca992e", "");
    }

    /** A SUCCESS config answer with the given sdkStartupConfig fields (single quotes for double). */
    public static String config(String startupFields) {
        // config("'a':1") gives {"code":"SUCCESS","data":{"sdkStartupConfig":{"a":1}}}. Every
        // single quote becomes a double, so values cannot hold one.
        return ("{'code':'SUCCESS','data':{'sdkStartupConfig':{" + startupFields + "}}}").replace('\'', '"');
    }

    /**
     * Polls every 20 ms and returns true as soon as the condition holds. Once past the deadline it
     * returns false without one last check.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
