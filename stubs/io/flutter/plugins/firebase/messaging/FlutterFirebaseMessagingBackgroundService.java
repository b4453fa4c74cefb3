// Stand-in for the firebase_messaging plugin's background service: messages that arrive before the
// Dart side has said it is ready wait in messagingQueue; afterwards they are posted (DispatchRunnable
// 23) to the executor (app.core.SharedHelper variant 21), which sends them over its method channel on
// the background engine that startBackgroundIsolate makes.
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import app.core.SharedHelper;
import app.engine.EngineConfig;
import app.engine.EngineInstance;
import app.tasks.DispatchRunnable;
import appcontext.ContextCache;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import platform.MessageCodecs;
import platform.PlatformChannel;

public class FlutterFirebaseMessagingBackgroundService extends Service {
    public static final List<Intent> messagingQueue = Collections.synchronizedList(new LinkedList<>());
    public static final String CHANNEL = "plugins.flutter.io/firebase_messaging_background";
    public static SharedHelper flutterBackgroundExecutor = new SharedHelper(21);

    /** The background engine: the executor answers its channel and sends messages over it. */
    public static EngineInstance startBackgroundIsolate(Context context) {
        ContextCache.applicationContext = context.getApplicationContext();
        EngineInstance engine = embedding.BaseHostActivity.engineGroup(context).createEngine(new EngineConfig(context));
        PlatformChannel channel = new PlatformChannel(engine.dartExecutor, CHANNEL, MessageCodecs.STANDARD);
        channel.setHandler(flutterBackgroundExecutor);
        flutterBackgroundExecutor.setTertiary(channel);
        flutterBackgroundExecutor.setQuaternary(engine);
        return engine;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContextCache.applicationContext = getApplicationContext();
        synchronized (messagingQueue) {
            if (!((AtomicBoolean) flutterBackgroundExecutor.getPrimary()).get()) {
                messagingQueue.add(intent);
                return START_NOT_STICKY;
            }
        }
        // As the plugin's worker does, the message goes to the executor on the main thread.
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(intent, 23, null));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
