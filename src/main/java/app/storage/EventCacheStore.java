package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** Buffer of analytics events not yet sent; a file of its own, since batching clears it whole. */
public class EventCacheStore implements ObjectFactoryInitializationStrategy {
    public SharedPreferences getPreferences() {
        // SdkContext.appContext is read on every call, so it must be set before any read or write.
        return SdkContext.appContext.getSharedPreferences("sdk_event_cache", Context.MODE_PRIVATE);
    }

    /** Key first, value second; written at once so a following read sees it. */
    public void saveString(String key, String value) {
        // commit() writes synchronously, unlike apply(), so a read right after sees the value.
        getPreferences().edit().putString(key, value).commit();
    }

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    /**
     * Nothing to set up: the store needs only the app context.
     */
    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
    }
}
