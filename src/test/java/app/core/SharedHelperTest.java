/*
 * Robolectric tests that drive SharedHelper in two roles: as the background message executor for
 * Firebase messaging, and as a helper for Flutter styled text, logging, the native library path
 * and bitmaps. The first test sends messages at three points: before a callback handle exists,
 * before the background isolate reports it is initialized, and after. It then checks which of them
 * reach the engine's JNI message list. The second test fills the styled-text fields through
 * setters before building spans, and reads only the JNI calls added after it starts. Both tests
 * touch static state (the message queue, the cached engine and the JNI call list), so they reset
 * or bound it first.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.text.SpannableString;
import android.text.style.LocaleSpan;
import android.text.style.TtsSpan;
import android.text.style.URLSpan;
import app.engine.EngineCache;
import app.engine.EngineInstance;
import app.tasks.DispatchRunnable;
import channels.RecordedReply;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import io.flutter.view.StringAttribute;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SharedHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds the start Intent the service reads: a RemoteMessage whose data holds "body",
     * marshalled to bytes under the "notification" extra. The bytes are taken before recycle,
     * since a recycled Parcel must not be read again.
     */
    private static Intent message(String body) {
        Bundle bundle = new Bundle();
        bundle.putString("body", body);
        Parcel parcel = Parcel.obtain();
        new com.google.firebase.messaging.RemoteMessage(bundle).writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return new Intent().putExtra("notification", bytes);
    }

    @Test
    public void backgroundMessagesQueueUntilInitializedThenGoToDart() {
        // The executor and the queue are static on the service, so both are reset here; a queue
        // left by another test would throw off the size checks below.
        FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor = new SharedHelper(21);
        FlutterFirebaseMessagingBackgroundService.messagingQueue.clear();
        // No user callback handle is stored yet, so this message is only logged as having no
        // handler and is never sent; it is not among the three sends counted below.
        FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.handleBackgroundMessage(message("lost"), null);
        assertTrue(ShadowLog.getLogsForTag("FLTFireBGExecutor").get(0).msg.contains("no onBackgroundMessage handler"));

        FlutterFirebaseMessagingBackgroundService service = Robolectric.buildService(FlutterFirebaseMessagingBackgroundService.class).create().get();
        // The isolate has not started, so the service holds this message in the shared queue
        // instead of dispatching it.
        service.onStartCommand(message("early"), 0, 1);
        assertEquals(1, FlutterFirebaseMessagingBackgroundService.messagingQueue.size());
        // Every dispatched message later carries this handle, 42, as "userCallbackHandle"; it must
        // be committed before the isolate starts.
        context.getSharedPreferences("io.flutter.firebase.messaging.callback", 0).edit().putLong("user_callback_handle", 42L).commit();
        // Clearing the cached engine makes startBackgroundIsolate build a fresh engine whose JNI
        // message list starts empty.
        EngineCache.cachedInstance = null;
        EngineInstance engine = FlutterFirebaseMessagingBackgroundService.startBackgroundIsolate(context);

        // When Dart reports "MessagingBackground#initialized", the queued "early" message is
        // flushed, so the queue is empty afterwards.
        RecordedReply ready = RecordedReply.call(engine.dartExecutor, FlutterFirebaseMessagingBackgroundService.CHANNEL, "MessagingBackground#initialized", null);
        assertEquals(true, ready.value);
        assertTrue(FlutterFirebaseMessagingBackgroundService.messagingQueue.isEmpty());
        service.onStartCommand(message("late"), 0, 2);
        // After initialization, "late" is posted to the main looper, so it is only sent once the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch answered = new CountDownLatch(1);
        // The worker path counts the latch down when it hands the message over, so a count of 0
        // shows it finished inside run().
        new DispatchRunnable(message("worker"), 23, answered).run();
        assertEquals(0, answered.getCount());
        List<Object[]> sent = engine.flutterJni.sentMessages;
        // Expected order: early (flushed at initialization), then late (main looper), then worker;
        // "lost" is absent.
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("MessagingBackground#onMessage", sent.get(i)[1]);
            Map<?, ?> args = (Map<?, ?>) sent.get(i)[2];
            assertEquals(42L, args.get("userCallbackHandle"));
            assertEquals(Map.of("body", List.of("early", "late", "worker").get(i)), ((Map<?, ?>) args.get("message")).get("data"));
        }
    }

    @Test
    public void flutterHelpersStyledTextLogLibraryAndBubble() {
        SharedHelper text = new SharedHelper(0, false);
        // A helper with no text set yields null rather than an empty spannable.
        assertNull(text.buildStyledText());
        StringAttribute spell = new StringAttribute();
        spell.start = 0;
        spell.end = 2;
        spell.type = StringAttribute.Type.SPELLOUT;
        text.setPrimary("Hello");
        text.setSecondary(List.of(spell));
        text.setTertiary("fr");
        text.setQuaternary("https://example.test");
        // The SPELLOUT attribute over 0..2 becomes a TtsSpan ending at 2, while the URL and the
        // "fr" locale each cover the whole 5-character text.
        SpannableString styled = text.buildStyledText();
        assertEquals(2, styled.getSpanEnd(styled.getSpans(0, 5, TtsSpan.class)[0]));
        assertEquals(5, styled.getSpanEnd(styled.getSpans(0, 5, URLSpan.class)[0]));
        assertEquals("fr", styled.getSpans(0, 5, LocaleSpan.class)[0].getLocale().getLanguage());

        // FlutterJNI.calls is static and shared, so only the entries added after this index are
        // compared.
        int before = FlutterJNI.calls.size();
        // The fresh helper's call adds no entry, while the helper with its fields set adds exactly
        // one formatted "log ..." entry.
        new SharedHelper(0, false).logFormatted("dropped %d", 1);
        text.logFormatted("frame %d of %s", 3, "x");
        assertEquals(List.of("log frame 3 of x"), FlutterJNI.calls.subList(before, FlutterJNI.calls.size()));

        // Expected path: the app's private "lib" directory joined with the platform-mapped file
        // name for "flutter".
        assertEquals(new File(context.getDir("lib", 0), System.mapLibraryName("flutter")), text.getNativeLibraryFile(context));

        Bitmap bubble = new SharedHelper(context).renderTextToBitmap("12 km");
        assertTrue(bubble.getWidth() > 0 && bubble.getHeight() > 0);
    }
}
