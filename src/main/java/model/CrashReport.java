package model;

import java.util.LinkedHashMap;
import java.util.Map;

/** A crash report as named fields (sdkVersion, gmpAppId, platform, session...), in order. */
public final class CrashReport {
    /**
     * Keeps insertion order; setting a name again replaces the value but keeps its first position.
     */
    public final Map<String, Object> fields = new LinkedHashMap<>();

    public CrashReport set(String name, Object value) {
        fields.put(name, value);
        return this;
    }
}
