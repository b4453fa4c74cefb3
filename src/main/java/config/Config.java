package config;

import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** The web-payment settings; one per SDK context (its values are inlined where used). */
public final class Config implements ObjectFactoryInitializationStrategy {
    @Override
    public boolean a() {
        return true;
    }

    @Override
    public void a(SdkContext sdkContext, FactoryMap params) {
    }
}
