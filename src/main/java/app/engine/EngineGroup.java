/*
 * Builds Flutter engines from a shared loader and keeps each engine it creates in the engines
 * list. The constructor makes sure the loader is initialized, and createEngine needs that state.
 * createEngine picks a default entrypoint when none is given, creates the first engine directly
 * and spawns any later one from the engine at index 0. It then registers an EngineDisposer, so
 * releasing an engine drops it from the list. If the first engine is released, the next call
 * spawns from whatever now sits at index 0, or starts fresh when the list is empty.
 */
package app.engine;

import android.content.Context;

import channels.ChannelInvoker;

import dart.EntrypointSpec;

import injection.ServiceLocator;

import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.PlatformViewsController;

import java.util.ArrayList;

import loader.EngineLoader;

import util.Failures;

public final class EngineGroup {
    public final ArrayList engines = new ArrayList();

    /**
     * Initialization runs at most once per loader: when the loader already reports initialized,
     * args are ignored. Both calls receive the application context, not the context passed in.
     */
    public EngineGroup(Context context, String[] args) {
        EngineLoader loader = (EngineLoader) ServiceLocator.instance().flutterLoader;
        if (loader.initialized) {
            return;
        }
        loader.startInitialization(context.getApplicationContext());
        loader.ensureInitializationComplete(context.getApplicationContext(), args);
    }

    /**
     * Returns the new engine, or null when the first engine's native side is not attached.
     */
    public final EngineInstance createEngine(EngineConfig config) {
        EngineInstance engine;
        Context context = config.context;
        EntrypointSpec entrypoint = config.entrypoint;
        String initialRoute = config.initialRoute;
        ArrayList dartEntrypointArgs = config.dartEntrypointArgs;
        PlatformViewsController platformViewsController = new PlatformViewsController();
        boolean automaticallyRegisterPlugins = config.automaticallyRegisterPlugins;
        boolean waitForSnapshot = config.waitForSnapshot;

        // With no entrypoint in config, the bundle's main function is used. This reads the
        // loader's settings, so it fails with AssertionError before initialization.
        if (entrypoint == null) {
            EngineLoader loader = (EngineLoader) ServiceLocator.instance().flutterLoader;
            if (!loader.initialized) {
                throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
            }
            String bundlePath = (String) loader.settings.bundlePath;
            entrypoint = new EntrypointSpec(bundlePath, "main");
        }

        ArrayList engines = this.engines;
        // An empty list means there is no engine to spawn from, so a standalone engine is built
        // with a null JNI.
        if (engines.size() == 0) {
            engine = new EngineInstance(context, null, platformViewsController, automaticallyRegisterPlugins, waitForSnapshot);
            // The initial route is sent on the navigation channel before the entrypoint is
            // executed; on the spawn path it is passed to spawn instead.
            if (initialRoute != null) {
                ((ChannelInvoker) engine.systemChannels.navigation).invokeMethod("setInitialRoute", initialRoute, null);
            }

            engine.dartExecutor.executeDartEntrypoint(entrypoint, dartEntrypointArgs);
        } else {
            // Further engines are spawned from the first one so they share its resources.
            EngineInstance firstEngine = (EngineInstance) engines.get(0);
            // Spawning from a detached engine is refused; after the failure is reported the method
            // returns null and nothing is added to the list.
            if (!firstEngine.flutterJni.isAttached()) {
                Failures.failIllegalState("Spawn can only be called on a fully constructed FlutterEngine");
                return null;
            }

            FlutterJNI spawnedJni = firstEngine.flutterJni.spawn(entrypoint.dartEntrypoint, entrypoint.pathToBundle, initialRoute, dartEntrypointArgs, EngineInstance.DEFAULT_SPAWN_ARGS);
            engine = new EngineInstance(context, spawnedJni, platformViewsController, automaticallyRegisterPlugins, waitForSnapshot);
        }

        // Adding the engine and attaching its disposer together keeps the list in step with engine
        // lifetimes; ArrayList.remove later drops the first matching entry.
        engines.add(engine);
        EngineDisposer disposer = new EngineDisposer(this, engine);
        engine.listeners.add(disposer);
        return engine;
    }
}
