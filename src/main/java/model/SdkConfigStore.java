package model;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** The remote SDK config, kept in its own preferences file and read by batching, sync and account flows. */
public class SdkConfigStore implements ObjectFactoryInitializationStrategy {
    /**
     * All four fields are one instance, so a write through any of them lands in the same file.
     */
    public final Prefs prefs = new Prefs("sdk_config_store");
    // The same store under the field names the other callers read.
    public final Prefs preferenceStore = prefs;
    public final Prefs store = prefs;
    public final Prefs storage = prefs;

    public static final class Prefs {
        private final String fileName;

        Prefs(String fileName) {
            this.fileName = fileName;
        }

        // Looked up on each use, so a new app context after init is followed.
        public SharedPreferences sharedPreferences() {
            // Needs SdkContext.appContext set before the first use.
            return SdkContext.appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }

        public SharedPreferences getPreferences() {
            return sharedPreferences();
        }

        public SharedPreferences getSharedPreferences() {
            return sharedPreferences();
        }

        public void putBoolean(String key, boolean value) {
            // apply() writes to disk in the background; the new value is readable at once.
            sharedPreferences().edit().putBoolean(key, value).apply();
        }

        public void putLong(String key, long value) {
            sharedPreferences().edit().putLong(key, value).apply();
        }
    }

    @Override
    public boolean isCachingAllowed() {
        // May be cached, since the store keeps no state from init.
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
    }
}
