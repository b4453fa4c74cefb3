/*
 * Hands event creation and saving to the context's EventBatchingStrategy.
 */
package core;

import analytics.AnalyticsEvent;

import app.events.EventBatchingStrategy;
import app.events.FactoryMap;
import app.events.SdkContext;

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;

/** The analytics front: events are made and kept by the context's batching strategy. */
public final class AnalyticsManager implements ObjectFactoryInitializationStrategy {
    /**
     * Set by init; createEvent and sendEvent read it, so init must come first.
     */
    private SdkContext context;

    public AnalyticsEvent createEvent(String eventName) {
        // The strategy is looked up on each call rather than kept.
        return context.get(EventBatchingStrategy.class).createEvent(eventName);
    }

    public void sendEvent(AnalyticsEvent event) {
        context.get(EventBatchingStrategy.class).saveEvent(event);
    }

    public void send(AnalyticsEvent event) {
        // Behaves the same as sendEvent.
        sendEvent(event);
    }

    @Override
    public boolean isCachingAllowed() {
        // The context keeps one shared instance.
        return true;
    }

    @Override
    public void init(SdkContext sdkContext, FactoryMap params) {
        this.context = sdkContext;
    }
}
