package com.valdano.intent.sdk.core;

import app.events.FactoryMap;
import app.events.SdkContext;

/** A class the SDK context builds for its callers. */
public interface ObjectFactoryInitializationStrategy {
    /** True when the context keeps one shared instance; false makes a new one per lookup. */
    boolean isCachingAllowed();

    /** Called once after construction with the context and the parameters of the request. */
    void init(SdkContext sdkContext, FactoryMap params);
}
