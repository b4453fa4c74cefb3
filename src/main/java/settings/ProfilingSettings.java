/*
 * Whether heap dumps are collected; this is one part of SettingsData.
 */
package settings;

public final class ProfilingSettings {
    public final boolean heapDumpCollectionEnabled;

    public ProfilingSettings(boolean heapDumpCollectionEnabled) {
        this.heapDumpCollectionEnabled = heapDumpCollectionEnabled;
    }
}
