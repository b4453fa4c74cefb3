package loader;

import android.content.Context;
import io.flutter.embedding.engine.FlutterJNI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finds the app's Flutter bundle and sets the engine up once per process. */
public final class EngineLoader {
    /** The bundle the default entrypoint is read from, inside the app's assets. */
    public static final String DEFAULT_BUNDLE = "flutter_assets";

    /**
     * Set only after FlutterJNI.init returns. If init throws, this stays false and a later call
     * tries again.
     */
    public boolean initialized;
    public Settings settings;

    public static final class Settings {
        public final String bundlePath;

        Settings(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }

    public void startInitialization(Context context) {
        // Keeps settings already set, so calling this again does nothing.
        if (settings == null) settings = new Settings(DEFAULT_BUNDLE);
    }

    /** Builds the shell arguments (caller's first) and hands them to the engine. */
    public void ensureInitializationComplete(Context context, String[] args) {
        // The engine is set up once per process; args from later calls are ignored.
        if (initialized) return;
        // Settings come from startInitialization, so that call must come first.
        if (settings == null) throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        List<String> shellArgs = new ArrayList<>();
        // The caller's arguments go first; null means there are none.
        if (args != null) shellArgs.addAll(Arrays.asList(args));
        shellArgs.add("--icu-symbol-prefix=_binary_icudtl_dat");
        // The cache dir is read from the context given to this call.
        shellArgs.add("--cache-dir-path=" + context.getCacheDir().getPath());
        FlutterJNI.init(context, shellArgs.toArray(new String[0]), settings.bundlePath);
        initialized = true;
    }
}
