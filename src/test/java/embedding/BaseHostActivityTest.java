package embedding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.engine.EngineCache;
import app.engine.EngineGroup;
import app.engine.EngineInstance;
import com.zaldavia.user_app.MainActivity;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.List;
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
        EngineCache.cachedInstance = null;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        EngineInstance engine = first.get().engine;
        EngineGroup group = BaseHostActivity.engineGroup(first.get());
        assertEquals(List.of(engine), group.engines);
        assertEquals("run main from flutter_assets", FlutterJNI.calls.get(FlutterJNI.calls.size() - 1));
        assertTrue(engine.dartExecutor.channels().containsAll(List.of("phonepe_payment_sdk", "flutter/platform_views",
                "flutter/restoration", "flutter/sensitivecontent", "flutter/keyboard", "flutter/spellcheck",
                "flutter/mousecursor", "flutter/deferredcomponent")));
        View flutterView = ((ViewSurface) first.get().renderSurface.target).view;
        assertEquals(0f, flutterView.getAlpha(), 0f);
        engine.renderer.onFirstFrame();
        assertEquals(1f, flutterView.getAlpha(), 0f);

        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        EngineInstance spawned = second.get().engine;
        assertEquals(List.of(engine, spawned), group.engines);
        assertTrue(FlutterJNI.calls.get(FlutterJNI.calls.size() - 1).startsWith("spawn main"));
        assertEquals("main", spawned.flutterJni.entrypoint);

        first.destroy();
        assertEquals(List.of(spawned), group.engines);
        assertFalse(engine.flutterJni.isAttached());
        assertEquals(0f, flutterView.getAlpha(), 0f);
        second.destroy();
        assertTrue(group.engines.isEmpty());
    }
}
