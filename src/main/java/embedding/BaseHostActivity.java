package embedding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.engine.EngineCache;
import app.engine.EngineConfig;
import app.engine.EngineGroup;
import app.engine.EngineInstance;
import app.events.PluginHandler;
import com.valdano.phonepe_payment_sdk.PaymentSdkPlugin;
import java.util.HashMap;
import sensitive.SensitiveContentProvider;
import surface.ViewSurface;

/**
 * Hosts a Flutter engine in an activity: the process-wide engine group (kept in EngineCache) makes
 * the engine, which runs main from the loader's bundle; the app's plugins are registered on its
 * messenger, and the activity shows the engine's surface.
 */
public class BaseHostActivity extends Activity {
    private static final String GROUP_KEY = "engine_group";

    protected EngineInstance engine;
    protected PaymentSdkPlugin paymentPlugin;
    protected PluginHandler renderSurface;

    /** One group per process, so a second host spawns its engine from the first. */
    public static EngineGroup engineGroup(Context context) {
        synchronized (EngineCache.class) {
            if (EngineCache.cachedInstance == null) EngineCache.cachedInstance = new EngineCache(1);
            HashMap entries = EngineCache.cachedInstance.entries;
            EngineGroup group = (EngineGroup) entries.get(GROUP_KEY);
            if (group == null) {
                group = new EngineGroup(context.getApplicationContext(), new String[0]);
                entries.put(GROUP_KEY, group);
            }
            return group;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = engineGroup(this).createEngine(new EngineConfig(this));
        if (engine == null) {
            finish();
            return;
        }
        if (engine.automaticallyRegisterPlugins) registerPlugins(engine);
        setContentView(createSurface());
    }

    /** The app's plugins (the generated registrant's list). */
    protected void registerPlugins(EngineInstance engine) {
        paymentPlugin = new PaymentSdkPlugin(this);
        paymentPlugin.register(engine.dartExecutor);
    }

    /**
     * The engine's surface, a view that stays transparent until the renderer reports a frame; the
     * view-bound channels act on it. No Dart draws here, so a line over it says what the engine runs.
     */
    protected View createSurface() {
        FrameLayout surface = new FrameLayout(this);
        View flutterView = new View(this);
        renderSurface = new PluginHandler(0, new ViewSurface(flutterView));
        renderSurface.setSurface(engine.renderer);
        renderSurface.attachSurface();
        engine.systemChannels.sensitiveContent.provider = new SensitiveContentProvider(flutterView);
        engine.systemChannels.mouseCursor.target = flutterView;
        surface.addView(flutterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        status.setText("Flutter engine running " + engine.flutterJni.entrypoint + " from " + engine.flutterJni.bundlePath);
        surface.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return surface;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (paymentPlugin == null || !paymentPlugin.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (renderSurface != null) renderSurface.releaseSurface();
        if (engine != null) engine.destroy();
        engine = null;
        super.onDestroy();
    }
}
