package app.engine;

import dart.EntrypointSpec;

import channel.Messenger;

import channels.CompletionHandler;
import channels.MethodCall;

import engine.MessageExecutor;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.util.List;

/** An engine's messenger (method calls and plugins' binary messages), which also starts its Dart entrypoint. */
public final class DartExecutor extends MessageExecutor implements Messenger {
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
        // Set before the native call, so later calls are ignored even if this one throws.
        executing = true;
        flutterJni.runBundleAndSnapshotFromLibrary(entrypoint.pathToBundle, entrypoint.dartEntrypoint, null, args);
    }

    /** Calls towards Dart go to the engine's native side. */
    @Override
    public void send(String channel, MethodCall call, CompletionHandler result) {
        flutterJni.dispatchPlatformMessage(channel, call.method, call.arguments);
        // The native side gets the call first, then the base MessageExecutor's own send runs.
        super.send(channel, call, result);
    }

    /** A binary message towards Dart; with no Dart code nobody answers, so the reply is null. */
    @Override
    public void send(String channel, ByteBuffer message, Reply callback) {
        flutterJni.dispatchPlatformMessage(channel, null, message);
        // The callback runs synchronously with null before this method returns.
        if (callback != null) {
            callback.reply(null);
        }
    }
}
