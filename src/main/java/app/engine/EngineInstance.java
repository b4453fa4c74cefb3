package app.engine;

import android.content.Context;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.HashSet;
import java.util.Set;

/**
 * One Flutter engine: its native side (a new one, or one spawned from another engine), its
 * messenger that starts Dart, its system channels, platform views and renderer. destroy() tells the
 * listeners (release) and lets the native side go.
 */
public final class EngineInstance {
    /** The engine id a spawn passes on; 0 lets the engine choose. */
    public static final long DEFAULT_SPAWN_ARGS = 0L;

    public final Context context;
    public final FlutterJNI flutterJni;
    public final DartExecutor dartExecutor;
    public final SystemChannels systemChannels;
    public final PlatformViewsController platformViewsController;
    /** Tells the host's surface when Flutter UI is on screen. */
    public final FlutterRenderer renderer = new FlutterRenderer();
    public final boolean automaticallyRegisterPlugins;
    public final Set<EngineListener> listeners = new HashSet<>();

    public EngineInstance(Context context, FlutterJNI flutterJni, PlatformViewsController platformViewsController,
                          boolean automaticallyRegisterPlugins, boolean waitForSnapshot) {
        this.context = context;
        // A null argument means a fresh native side. A passed-in side may already be attached,
        // e.g. one spawned from another engine.
        if (flutterJni == null) {
            flutterJni = new FlutterJNI();
        }
        // Attaches only a side that is not attached yet; an attached side is used as it is.
        if (!flutterJni.isAttached()) {
            flutterJni.attachToNative();
        }
        this.flutterJni = flutterJni;
        this.dartExecutor = new DartExecutor(flutterJni);
        // The messenger must exist before the channels, because each channel registers its handler
        // on it.
        this.systemChannels = new SystemChannels(dartExecutor, waitForSnapshot);
        this.platformViewsController = platformViewsController;
        // The platform-views channel gets the controller before the controller attaches to the
        // context.
        systemChannels.platformViews.controller = platformViewsController;
        this.automaticallyRegisterPlugins = automaticallyRegisterPlugins;
        platformViewsController.attach(context);
    }

    public void destroy() {
        // Iterates over a copy, so a listener may remove itself during release.
        for (EngineListener listener : new HashSet<>(listeners)) {
            listener.release();
        }
        platformViewsController.detach();
        // The native side goes last, after the listeners and platform views are done.
        flutterJni.detachFromNativeAndReleaseResources();
    }
}
