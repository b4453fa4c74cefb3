/*
 * Groups one snapshot of crash-reporting settings: session, feature and profiling parts, the
 * on-demand upload rate and backoff values, and an absolute expiry time in epoch milliseconds.
 */
package settings;

/** Crash-reporting settings and when they stop being valid (epoch ms). */
public final class SettingsData {
    public final long expiresAtMs;
    public final SessionSettings sessionSettings;
    public final FeatureSettings featureSettings;
    public final double onDemandUploadRatePerMinute;
    public final double onDemandBackoffBase;
    public final int onDemandBackoffStepDurationSeconds;
    public final ProfilingSettings profilingSettings;

    public SettingsData(long expiresAtMs, SessionSettings sessionSettings, FeatureSettings featureSettings,
            double onDemandUploadRatePerMinute, double onDemandBackoffBase, int onDemandBackoffStepDurationSeconds,
            ProfilingSettings profilingSettings) {
        this.expiresAtMs = expiresAtMs;
        this.sessionSettings = sessionSettings;
        this.featureSettings = featureSettings;
        this.onDemandUploadRatePerMinute = onDemandUploadRatePerMinute;
        this.onDemandBackoffBase = onDemandBackoffBase;
        this.onDemandBackoffStepDurationSeconds = onDemandBackoffStepDurationSeconds;
        this.profilingSettings = profilingSettings;
    }

    public boolean isExpired(long nowMs) {
        // The comparison is strict: when nowMs equals expiresAtMs, for example both 5000, the
        // settings still count as valid, and at 5001 they have expired.
        return expiresAtMs < nowMs;
    }
}
