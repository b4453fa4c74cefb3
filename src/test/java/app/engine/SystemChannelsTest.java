/*
 * Robolectric tests that start a real MainActivity host and send method calls to the engine's
 * system channels through its Dart executor. Each recorded reply is checked by its kind (success,
 * error, notImplemented, or null while still pending) and by its value. The tests cover the
 * platform-view lifecycle, the fallback from texture to hybrid view at creation, restoration data
 * held until it is provided, and short replies from the view, keyboard, cursor, deferred-component
 * and permission handlers. A fresh engine is built before every test, so channel state does not
 * carry over between them.
 */
package app.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import app.events.PluginHandler;
import channels.RecordedReply;
import com.zaldavia.user_app.MainActivity;
import embedding.BaseHostActivity;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.PlatformViewCreateRequest;

@RunWith(RobolectricTestRunner.class)
public class SystemChannelsTest {
    /**
     * The first engine of the host's group; one test replaces it with an engine built from its own
     * config.
     */
    private EngineInstance engine;

    @Before
    public void launchHost() {
        // Clearing the cache forces the activity to create a new engine instead of reusing one
        // from an earlier test.
        EngineCache.cachedInstance = null;
        BaseHostActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = (EngineInstance) BaseHostActivity.engineGroup(host).engines.get(0);
    }

    /**
     * Sends one method call and returns the recorded reply; if the handler answers later, the
     * reply may still be empty when this returns.
     */
    private RecordedReply call(String channel, String method, Object args) {
        return RecordedReply.call(engine.dartExecutor, channel, method, args);
    }

    /**
     * Turns alternating keys and values into a mutable HashMap, e.g. map("id", 1, "width", 5.0)
     * gives {id=1, width=5.0}. Keys must be Strings, and an odd argument count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void platformViewsChannelRunsEveryMethod() {
        String ch = "flutter/platform_views";
        // Views of type "text" are created as TextViews; any other viewType has no factory.
        engine.platformViewsController.registerViewFactory("text", TextView::new);
        // The first texture-backed view gets texture id 0, returned as a Long.
        assertEquals(0L, call(ch, "create", map("id", 1, "viewType", "text", "width", 10.0, "height", 20.0, "direction", 0)).value);
        // resize replies with the new size as a map of doubles.
        assertEquals(map("width", 5.0, "height", 6.0), call(ch, "resize", map("id", 1, "width", 5.0, "height", 6.0)).value);
        List<Object> touch = Arrays.asList(1, 0, 0, 0, 1, null, null, 0, 0, 1.0, 1.0, 0, 0, 0, 0, 0);
        // Each call targets view 1, so dispose must come last, and every call must reply success
        // with a null value.
        Object[][] calls = {{"offset", map("id", 1, "top", 3.0, "left", 4.0)}, {"setDirection", map("id", 1, "direction", 1)},
                {"clearFocus", 1}, {"touch", touch}, {"synchronizeToNativeViewHierarchy", false}, {"dispose", map("id", 1)}};
        for (Object[] c : calls) {
            RecordedReply r = call(ch, (String) c[0], c[1]);
            // The method name is used as the failure message, so a failing step can be identified.
            assertEquals(c[0] + "", "success", r.kind);
            assertNull(r.value);
        }
        // A viewType with no registered factory comes back as an error reply whose message names
        // IllegalStateException; nothing is thrown to the caller.
        RecordedReply unknownType = call(ch, "create", map("id", 2, "viewType", "none", "width", 1.0, "height", 1.0, "direction", 0));
        assertEquals("error", unknownType.kind);
        assertTrue(((String) unknownType.value).contains("IllegalStateException"));
        // An unrecognized method name gets the notImplemented reply.
        assertEquals("notImplemented", call(ch, "unknown", null).kind);
    }

    @Test
    public void textureCreateFallsBackToHybridOnlyWhenAsked() {
        // This controller's createTextureView returns -2, which sends create down its fallback
        // branch.
        engine.systemChannels.platformViews.controller = new PlatformViewsController() {
            @Override
            public long createTextureView(PlatformViewCreateRequest request) {
                return -2;
            }
        };
        // With hybridFallback true the create still succeeds; the same map is then changed to
        // false and reused.
        Map<String, Object> args = map("id", 3, "viewType", "text", "width", 1.0, "height", 1.0, "direction", 0, "hybridFallback", true);
        assertEquals("success", call("flutter/platform_views", "create", args).kind);
        args.put("hybridFallback", false);
        // Without the fallback flag, the -2 result surfaces as an AssertionError thrown out of the
        // call itself.
        assertThrows(AssertionError.class, () -> call("flutter/platform_views", "create", args));
    }

    @Test
    public void restorationGetWaitsForPendingData() {
        EngineConfig config = new EngineConfig(RuntimeEnvironment.getApplication());
        // waitForSnapshot makes the restoration channel hold "get" replies until data is provided.
        // This needs a separately created engine, which replaces the one from launchHost.
        config.waitForSnapshot = true;
        engine = BaseHostActivity.engineGroup(config.context).createEngine(config);
        RecordedReply held = call("flutter/restoration", "get", null);
        // A null kind means no reply has been sent yet.
        assertNull(held.kind);
        byte[] data = {1, 2};
        // Providing data completes the held reply with enabled set to true and exactly these
        // bytes.
        engine.systemChannels.restorationData.provide(data);
        assertEquals(true, ((Map<?, ?>) held.value).get("enabled"));
        assertArrayEquals(data, (byte[]) ((Map<?, ?>) held.value).get("data"));
        byte[] saved = {3};
        // A later put replaces the stored data, and a new get answers at once with it.
        assertEquals("success", call("flutter/restoration", "put", saved).kind);
        assertArrayEquals(saved, (byte[]) ((Map<?, ?>) call("flutter/restoration", "get", null).value).get("data"));
    }

    @Test
    public void viewChannelsDeferredComponentsAndPermissionReplies() {
        String sc = "flutter/sensitivecontent";
        assertEquals(true, call(sc, "SensitiveContent.isSupported", null).value);
        assertEquals("success", call(sc, "SensitiveContent.setContentSensitivity", 1).kind);
        assertEquals(1, call(sc, "SensitiveContent.getContentSensitivity", null).value);
        // The value 7 is accepted but reads back as 0, while 1 was kept as sent.
        assertEquals("success", call(sc, "SensitiveContent.setContentSensitivity", 7).kind);
        assertEquals(0, call(sc, "SensitiveContent.getContentSensitivity", null).value);
        // With no keys pressed, the keyboard state is an empty map.
        assertEquals(new HashMap<>(), call("flutter/keyboard", "getKeyboardState", null).value);
        assertEquals(true, call("flutter/mousecursor", "activateSystemCursor", map("device", 0, "kind", "click")).value);
        assertEquals("success", call("flutter/deferredcomponent", "installDeferredComponent", map("loadingUnitId", 1)).kind);

        RecordedReply permission = new RecordedReply();
        // The same RecordedReply is reused: fail() sets its error code, then complete(true) sets
        // its value.
        new PluginHandler(0, permission).fail();
        assertEquals("permissionRequestInProgress", permission.code);
        new PluginHandler(0, permission).complete(true);
        assertEquals(true, permission.value);
    }
}
