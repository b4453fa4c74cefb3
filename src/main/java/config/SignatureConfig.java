package config;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** Marks that the signing check of the payment app is configured; the accepted hashes live in PhonePeHelper. */
public final class SignatureConfig implements ObjectFactoryInitializationStrategy {
    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void a(SdkContext sdkContext, FactoryMap params) {
    }
}
