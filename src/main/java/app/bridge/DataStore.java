/*
 * Exposes a string map to page JavaScript; the map is static, so every instance, made fresh each
 * time as caching is off, sees the same values.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.util.concurrent.ConcurrentHashMap;

/** "NativeStore" for the page: keeps strings across page loads while the app runs. */
public final class DataStore implements ObjectFactoryInitializationStrategy {
    private static final ConcurrentHashMap<String, String> VALUES = new ConcurrentHashMap<>();

    @Override
    public boolean isCachingAllowed() {
        return false;
    }

    /**
     * Nothing to set up; all state is the static map.
     */
    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
    }

    @JavascriptInterface
    public void put(String key, String value) {
        // ConcurrentHashMap rejects null values, so a null value removes the key instead.
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }

    @JavascriptInterface
    public String get(String key) {
        return VALUES.get(key);
    }

    @JavascriptInterface
    public void remove(String key) {
        VALUES.remove(key);
    }
}
