/*
 * Exposes the SDK config store to request building. init looks the store up in the SDK context, so
 * config stays null until init runs, and instances may be cached.
 */
package provider;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

import model.SdkConfigStore;

/** Gives request building its access to the SDK config store. */
public final class ConfigProvider implements ObjectFactoryInitializationStrategy {
    public SdkConfigStore config;

    @Override
    public boolean isCachingAllowed() {
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
        config = sdkContext.get(SdkConfigStore.class);
    }
}
