package transform;

import android.os.SystemClock;

import org.json.JSONObject;

import sdk.SdkService;
import settings.FeatureSettings;
import settings.ProfilingSettings;
import settings.SessionSettings;
import settings.SettingsData;
import settings.SettingsTransform;
import time.TimeSource;

/**
 * Merged by kind. 3: settings for a version nobody can read: the default values, whatever the
 * JSON says, valid for an hour from now. 20: the monotonic clock (ms since boot).
 */
public final class LegacySettingsTransform implements SettingsTransform, TimeSource {
    public final int kind;

    public LegacySettingsTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public SettingsData parse(SdkService currentTimeProvider, JSONObject json) {
        // Expiry is now plus 3,600,000 ms: now 1,000 gives 3,601,000. Defaults are 8 custom
        // exception events, reports only, 10 uploads a minute, and no heap dumps.
        return new SettingsData(currentTimeProvider.now() + 3600 * 1000L, new SessionSettings(8),
                new FeatureSettings(true, false, false), 10.0, 1.2, 60, new ProfilingSettings(false));
    }

    @Override
    public long now() {
        // Counts deep sleep too and ignores wall-clock changes, unlike currentTimeMillis.
        return SystemClock.elapsedRealtime();
    }
}
