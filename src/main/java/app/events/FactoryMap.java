/*
 * A HashMap that also acts as an object-factory initialization strategy; its init does nothing and
 * it reports caching as not allowed.
 */
package app.events;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import java.io.Serializable;
import java.util.HashMap;

public final class FactoryMap extends HashMap implements ObjectFactoryInitializationStrategy {
    /**
     * Returns the fallback only when the key is absent, so a key mapped to null still yields null.
     */
    public final Object getOrDefault(String key, Serializable serializable) {
        if (containsKey(key)) {
            return get(key);
        }
        return serializable;
    }

    @Override
    public final void init(SdkContext sdkContext, FactoryMap factoryMap) {
    }

    @Override
    public final boolean isCachingAllowed() {
        return false;
    }
}
