/*
 * Launches MainActivity and checks how the host activity manages its engines. The first launch
 * runs main and registers the plugin and framework channels, while the render surface stays
 * transparent until the first frame. A second launch spawns a new engine into the same group, and
 * destroying each activity removes its engine again. Further tests send messages over the
 * keyboard, spellcheck and restoration channels and check the replies.
 */
package embedding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import app.engine.EngineCache;
import app.engine.EngineGroup;
import app.engine.EngineInstance;
import channels.RecordedReply;
import com.zaldavia.user_app.MainActivity;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import surface.ViewSurface;

@RunWith(RobolectricTestRunner.class)
public class BaseHostActivityTest {

    @Test
    public void launcherRunsMainRegistersPluginsShowsSurfaceAndSpawnsSecondEngine() {
        // Clearing the engine cache makes this first launch build a new engine rather than take a
        // cached one.
        EngineCache.cachedInstance = null;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        EngineInstance engine = first.get().engine;
        EngineGroup group = BaseHostActivity.engineGroup(first.get());
        assertEquals(List.of(engine), group.engines);
        // The most recent recorded engine call shows that main was run from the flutter_assets
        // bundle.
        assertEquals("run main from flutter_assets", FlutterJNI.calls.get(FlutterJNI.calls.size() - 1));
        assertTrue(engine.dartExecutor.channels().containsAll(List.of("phonepe_payment_sdk", "flutter/platform_views",
                "flutter/restoration", "flutter/sensitivecontent", "flutter/keyboard", "flutter/spellcheck",
                "flutter/mousecursor", "flutter/deferredcomponent")));
        View flutterView = ((ViewSurface) first.get().renderSurface.target).view;
        // The view stays fully transparent until the renderer reports its first frame, and the
        // report makes it opaque.
        assertEquals(0f, flutterView.getAlpha(), 0f);
        engine.renderer.onFirstFrame();
        assertEquals(1f, flutterView.getAlpha(), 0f);

        // A second host joins the existing group: the spawned engine is appended after the first,
        // and the last engine call is a spawn of main.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        EngineInstance spawned = second.get().engine;
        assertEquals(List.of(engine, spawned), group.engines);
        assertTrue(FlutterJNI.calls.get(FlutterJNI.calls.size() - 1).startsWith("spawn main"));
        assertEquals("main", spawned.flutterJni.entrypoint);

        // Destroying the first host takes its engine out of the group, detaches its native side
        // and hides its view again.
        first.destroy();
        assertEquals(List.of(spawned), group.engines);
        assertFalse(engine.flutterJni.isAttached());
        assertEquals(0f, flutterView.getAlpha(), 0f);
        // Once the last host is destroyed, the group holds no engines.
        second.destroy();
        assertTrue(group.engines.isEmpty());
    }

    /**
     * Resets the engine cache before each launch, so each test gets a fresh first engine.
     */
    private static ActivityController<MainActivity> launch() {
        EngineCache.cachedInstance = null;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void keyboardStateListsTheKeysHeldOnTheHost() {
        MainActivity host = launch().get();
        // Shift is pressed and released while A stays down, so only A should be reported as held.
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        // Each held key is reported as this plane value ORed with the Android keycode, as both map
        // key and value; KEYCODE_A is 29, giving 0x0110000001D on both sides.
        long plane = 0x01100000000L;
        assertEquals(Map.of(plane | KeyEvent.KEYCODE_A, plane | KeyEvent.KEYCODE_A),
                RecordedReply.call(host.engine.dartExecutor, "flutter/keyboard", "getKeyboardState", null).value);
        host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Releasing A empties the reported state, so the reply is an empty map.
        assertEquals(Map.of(), RecordedReply.call(host.engine.dartExecutor, "flutter/keyboard", "getKeyboardState", null).value);
    }

    @Test
    public void spellCheckWithoutASessionAnswersAnError() {
        ActivityController<MainActivity> host = launch();
        // With no spell checker session available, the request gets an error reply, and the host
        // keeps running instead of finishing.
        RecordedReply reply = RecordedReply.call(host.get().engine.dartExecutor, "flutter/spellcheck", "SpellCheck.initiateSpellCheck", List.of("en-US", "Helo wrld"));
        assertEquals("error", reply.kind);
        assertEquals("No spell checker session is available on this device.", reply.value);
        assertFalse(host.get().isFinishing());
        // Steps the activity through pause, stop and destroy to tear it down.
        host.pause().stop().destroy();
    }

    @Test
    public void restorationDataSurvivesRecreate() {
        ActivityController<MainActivity> host = launch();
        byte[] data = {1, 1, 2, 3};
        // Stores raw bytes through the restoration channel; the put reply must be success.
        assertEquals("success", RecordedReply.call(host.get().engine.dartExecutor, "flutter/restoration", "put", data).kind);
        host.recreate();
        // After recreate, get returns a map whose data entry holds the same bytes stored before.
        RecordedReply get = RecordedReply.call(host.get().engine.dartExecutor, "flutter/restoration", "get", null);
        assertArrayEquals(data, (byte[]) ((Map<?, ?>) get.value).get("data"));
    }
}
