// Stand-in for the firebase_messaging plugin's background service: messages that arrive before the
// Dart side has said it is ready wait in messagingQueue; afterwards they go straight to the
// executor (app.core.SharedHelper variant 21), which sends them over its method channel.
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import app.core.SharedHelper;
import appcontext.ContextCache;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlutterFirebaseMessagingBackgroundService extends Service {
    public static final List<Intent> messagingQueue = Collections.synchronizedList(new LinkedList<>());
    public static SharedHelper flutterBackgroundExecutor = new SharedHelper(21);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContextCache.applicationContext = getApplicationContext();
        synchronized (messagingQueue) {
            if (!((AtomicBoolean) flutterBackgroundExecutor.getPrimary()).get()) {
                messagingQueue.add(intent);
                return START_NOT_STICKY;
            }
        }
        flutterBackgroundExecutor.handleBackgroundMessage(intent, null);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
