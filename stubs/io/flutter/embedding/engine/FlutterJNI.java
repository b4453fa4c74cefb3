// Stand-in for the Flutter engine's native side (FlutterJNI): no Dart runs here; it records what it
// is asked (init, runs, spawns, log lines) and answers as an engine with no Dart code would.
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FlutterJNI {
    /** Every request made of any engine, in order, e.g. "run main from flutter_assets". */
    public static final List<String> calls = new ArrayList<>();
    public static String[] initArgs;

    private boolean attached;
    public String entrypoint;
    public String bundlePath;
    public String initialRoute;
    public List<String> entrypointArgs;
    /** Calls the host sent towards Dart on this engine: {channel, method, arguments}. */
    public final List<Object[]> sentMessages = new ArrayList<>();

    private static synchronized void record(String call) {
        calls.add(call);
    }

    /** Process-wide engine setup with the shell arguments the loader built. */
    public static void init(Context context, String[] args, String bundlePath) {
        initArgs = args;
        record("init " + bundlePath + " " + Arrays.toString(args));
    }

    /** The engine's log line, as Dart's print would reach logcat. */
    public static void log(String message) {
        record("log " + message);
        Log.i("flutter", message);
    }

    public void attachToNative() {
        attached = true;
        record("attach");
    }

    public boolean isAttached() {
        return attached;
    }

    public void detachFromNativeAndReleaseResources() {
        attached = false;
        record("detach");
    }

    /** Records the run; with no Dart code nothing executes and nothing replies. */
    public void runBundleAndSnapshotFromLibrary(String bundlePath, String entrypoint, String library, List<String> args) {
        // Flutter's FlutterJNI also refuses this when detached, but with a plain RuntimeException
        // rather than IllegalStateException.
        if (!attached) throw new IllegalStateException("run requires an attached engine");
        this.bundlePath = bundlePath;
        this.entrypoint = entrypoint;
        this.entrypointArgs = args;
        record("run " + entrypoint + " from " + bundlePath + (args == null ? "" : " " + args));
    }

    /** A call towards Dart; with no Dart code nothing handles it. */
    public void dispatchPlatformMessage(String channel, String method, Object arguments) {
        sentMessages.add(new Object[] {channel, method, arguments});
        record("send " + channel + " " + method);
    }

    /** A new engine sharing this one's resources, already attached and running its entrypoint. */
    public FlutterJNI spawn(String entrypoint, String library, String initialRoute, List<String> args, long engineId) {
        if (!attached) throw new IllegalStateException("spawn requires an attached engine");
        FlutterJNI spawned = new FlutterJNI();
        spawned.attached = true;
        spawned.entrypoint = entrypoint;
        spawned.bundlePath = bundlePath;
        spawned.initialRoute = initialRoute;
        spawned.entrypointArgs = args;
        record("spawn " + entrypoint + " route=" + initialRoute + " id=" + engineId);
        return spawned;
    }
}
