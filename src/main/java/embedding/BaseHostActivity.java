package embedding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.engine.EngineCache;
import app.engine.EngineConfig;
import app.engine.EngineGroup;
import app.engine.EngineInstance;
import app.events.PluginHandler;
import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;
import com.valdano.phonepe_payment_sdk.PaymentSdkPlugin;
import crash.CrashReporter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import sensitive.SensitiveContentProvider;
import surface.ViewSurface;

/**
 * Hosts a Flutter engine in an activity: the process-wide engine group (kept in EngineCache) makes
 * the engine, which runs main from the loader's bundle; the app's plugins are registered on its
 * messenger, and the activity shows the engine's surface. The host also tells the engine which keys
 * are held, checks spelling for it and keeps its restoration data across a recreate.
 */
public class BaseHostActivity extends Activity {
    private static final String GROUP_KEY = "engine_group";
    private static final String RESTORATION_KEY = "framework";
    /** Android key and scan codes go to the engine as codes in its Android plane. */
    private static final long ANDROID_PLANE = 0x01100000000L;

    protected EngineInstance engine;
    protected PaymentSdkPlugin paymentPlugin;
    protected PluginHandler renderSurface;
    /** Keys held down now: physical to logical key code; "flutter/keyboard" answers with it. */
    protected final HashMap<Long, Long> pressedKeys = new HashMap<>();

    /** One group per process, so a second host spawns its engine from the first. */
    public static EngineGroup engineGroup(Context context) {
        // Locks on the EngineCache class so two hosts created at once share one cache and one
        // group.
        synchronized (EngineCache.class) {
            if (EngineCache.cachedInstance == null) EngineCache.cachedInstance = new EngineCache(1);
            HashMap entries = EngineCache.cachedInstance.entries;
            EngineGroup group = (EngineGroup) entries.get(GROUP_KEY);
            if (group == null) {
                // Uses the application context, since the group outlives this activity and must
                // not hold a reference to it.
                group = new EngineGroup(context.getApplicationContext(), new String[0]);
                entries.put(GROUP_KEY, group);
            }
            return group;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReporter.start(this);
        EngineConfig config = new EngineConfig(this);
        // A recreated host makes the framework wait for the data saved before.
        config.waitForSnapshot = savedInstanceState != null;
        engine = engineGroup(this).createEngine(config);
        // createEngine can return null; the host then finishes without setting a view.
        if (engine == null) {
            finish();
            return;
        }
        // Provides the saved data the framework was told to wait for; a Bundle without the key
        // gives null.
        if (savedInstanceState != null) engine.systemChannels.restorationData.provide(savedInstanceState.getByteArray(RESTORATION_KEY));
        engine.systemChannels.keyboard.target = pressedKeys;
        // getSystemService can return null; SpellChecker then answers each call with an error.
        engine.systemChannels.spellCheck.target = new SpellChecker((TextServicesManager) getSystemService(TEXT_SERVICES_MANAGER_SERVICE));
        if (engine.automaticallyRegisterPlugins) registerPlugins(engine);
        // The surface uses engine.renderer, so it is built only after the engine exists.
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
        // View-bound channels get flutterView, not the frame around it.
        engine.systemChannels.sensitiveContent.provider = new SensitiveContentProvider(flutterView);
        engine.systemChannels.mouseCursor.target = flutterView;
        surface.addView(flutterView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView status = new TextView(this);
        status.setGravity(Gravity.CENTER);
        // Both values come from flutterJni and are concatenated, so a null shows as "null".
        status.setText("Flutter engine running " + engine.flutterJni.entrypoint + " from " + engine.flutterJni.bundlePath);
        // Added after flutterView, so the status text draws on top of the surface.
        surface.addView(status, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return surface;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The scan code identifies the physical key, with the key code used when it is 0. For
        // example, scan code 30 gives 0x0110000001E.
        long physical = ANDROID_PLANE | (event.getScanCode() != 0 ? event.getScanCode() : event.getKeyCode());
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The logical key is always the key code in the same plane, so physical and logical
            // match when the scan code is 0.
            pressedKeys.put(physical, ANDROID_PLANE | event.getKeyCode());
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Repeated downs overwrite the same entry; actions other than down and up leave the
            // map unchanged.
            pressedKeys.remove(physical);
        }
        // The map only records state; the event still goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // engine is null after a failed create or after onDestroy; no restoration data is saved
        // then.
        if (engine != null) outState.putByteArray(RESTORATION_KEY, engine.systemChannels.restorationData.data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The plugin gets the result first; results it does not claim, or any result when there is
        // no plugin, go to Activity.
        if (paymentPlugin == null || !paymentPlugin.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The surface is released before the engine that renders to it is destroyed.
        if (renderSurface != null) renderSurface.releaseSurface();
        if (engine != null) {
            ((SpellChecker) engine.systemChannels.spellCheck.target).close();
            engine.destroy();
        }
        // Cleared so a later onSaveInstanceState saves nothing.
        engine = null;
        super.onDestroy();
    }

    /**
     * "flutter/spellcheck" on the platform's spell checker: [locale, text] gets one entry per
     * misspelled span (startIndex, endIndex inclusive, suggestions). One check runs at a time.
     */
    static final class SpellChecker implements MethodCallHandler, SpellCheckerSession.SpellCheckerSessionListener {
        /**
         * Asks for at most five suggestions per misspelled span.
         */
        private static final int MAX_SUGGESTIONS = 5;

        private final TextServicesManager services;
        private SpellCheckerSession session;
        private CompletionHandler pending;

        SpellChecker(TextServicesManager services) {
            this.services = services;
        }

        @Override
        public void onMethodCall(MethodCall call, CompletionHandler result) {
            // A second call while one is pending fails at once rather than replacing the first
            // result handler.
            if (pending != null) {
                result.error("error", "Previous spell check request still pending.", null);
                return;
            }
            List<?> args = (List<?>) call.arguments;
            // Each call opens a new session for its locale; the previous session is closed first.
            close();
            // args[0] is a language tag such as "en-US", and args[1] is the text to check.
            Locale locale = Locale.forLanguageTag((String) args.get(0));
            session = services == null ? null : services.newSpellCheckerSession(null, locale, this, true);
            if (session == null) {
                result.error("error", "No spell checker session is available on this device.", null);
                return;
            }
            // Stored only once a session exists, so a failed call leaves nothing pending.
            pending = result;
            session.getSentenceSuggestions(new TextInfo[] {new TextInfo((String) args.get(1))}, MAX_SUGGESTIONS);
        }

        void close() {
            if (session != null) session.close();
            session = null;
        }

        /**
         * Only sentence suggestions are requested, so per-word results are ignored.
         */
        @Override
        public void onGetSuggestions(SuggestionsInfo[] results) {
        }

        @Override
        public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
            ArrayList<HashMap<String, Object>> spans = new ArrayList<>();
            // Only one TextInfo is sent, so only the first sentence result is used.
            SentenceSuggestionsInfo sentence = results == null || results.length == 0 ? null : results[0];
            for (int i = 0; sentence != null && i < sentence.getSuggestionsCount(); i++) {
                SuggestionsInfo info = sentence.getSuggestionsInfoAt(i);
                // Spans not flagged as a likely typo are left out, even when they have
                // suggestions.
                if ((info.getSuggestionsAttributes() & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO) == 0) continue;
                // A negative count gives an empty suggestion list.
                String[] suggestions = new String[Math.max(info.getSuggestionsCount(), 0)];
                for (int j = 0; j < suggestions.length; j++) suggestions[j] = info.getSuggestionAt(j);
                HashMap<String, Object> span = new HashMap<>();
                span.put("startIndex", sentence.getOffsetAt(i));
                // endIndex is inclusive: offset 4 and length 3 give 4..6.
                span.put("endIndex", sentence.getOffsetAt(i) + sentence.getLengthAt(i) - 1);
                span.put("suggestions", new ArrayList<>(Arrays.asList(suggestions)));
                spans.add(span);
            }
            // pending is cleared before answering, so a new check can start from inside success.
            CompletionHandler result = pending;
            pending = null;
            // With nothing pending, for example a late or repeated callback, the result is
            // dropped.
            if (result != null) result.success(spans);
        }
    }
}
