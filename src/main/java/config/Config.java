package config;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** The web-payment settings; one per SDK context (its values are inlined where used). */
public final class Config implements ObjectFactoryInitializationStrategy {
    @Override
    public boolean isCachingAllowed() {
        // One shared instance per context, so all callers see the same settings.
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
    }
}
