package app.engine;

import dart.EntrypointSpec;

import engine.MessageExecutor;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.List;

/** An engine's messenger, which also starts its Dart entrypoint. */
public final class DartExecutor extends MessageExecutor {
    private final FlutterJNI flutterJni;
    private boolean executing;

    public DartExecutor(FlutterJNI flutterJni) {
        this.flutterJni = flutterJni;
    }

    /** Runs the entrypoint once; a second call is ignored, as a running isolate cannot restart. */
    public void executeDartEntrypoint(EntrypointSpec entrypoint, List<String> args) {
        if (executing) {
            return;
        }
        executing = true;
        flutterJni.runBundleAndSnapshotFromLibrary(entrypoint.pathToBundle, entrypoint.dartEntrypoint, null, args);
    }
}
