package config;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** Marks that the signing check of the payment app is configured; the accepted hashes live in PhonePeHelper. */
public final class SignatureConfig implements ObjectFactoryInitializationStrategy {
    @Override
    public boolean isCachingAllowed() {
        // Cached, so the context builds one instance and reuses it on each lookup.
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
    }
}
