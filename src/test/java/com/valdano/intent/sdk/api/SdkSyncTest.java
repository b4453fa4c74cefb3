/*
 * Robolectric tests of the SDK's background sync, run against SdkServer, which records the
 * requests and events it receives. The first test runs the real init with short batching settings
 * in prefs. It then polls until the served config's validForMs is stored and the first event
 * reaches the server. The second test builds an SDK context through SdkRig, fills the local event
 * store with analytics events, and drives the payment-method and event syncs directly to see how
 * the store is trimmed and then flushed. tearDown stops the server after each test.
 */
package com.valdano.intent.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.events.EventBatchingStrategy;
import app.events.SdkContext;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import core.AnalyticsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SdkRig;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SdkSyncTest {
    @After
    public void tearDown() {
        SdkServer.stop();
    }

    @Test(timeout = 30000)
    public void initSyncsConfigAndEventsToTheServer() throws Exception {
        SdkServer.start();
        SdkServer.setConfig(SdkRig.config("'validForMs':60000"));
        // Short loop settings, so the batching loop init starts ends within the test.
        SdkRig.prefs().edit().putLong("event_batching_delay_ms", 50).putLong("event_batching_timeout_ms", 500).commit();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(PhonePeKt.init(app, "MID", "flow-1", PhonePeEnvironment.SANDBOX, true, "app-1"));

        // Seeing 60000 in prefs shows the config fetch finished, because that is the value
        // setConfig served.
        assertTrue(SdkRig.await(() -> SdkRig.prefs().getLong("sdk_config_valid_for_ms", 0) == 60000, 15000));
        assertTrue(SdkServer.awaitEvents(1, 15000));
        assertEquals("flow1", SdkServer.events().get(0).getJSONObject("eventData").getString("flowId"));
        // Lets the batching loop that init started stop within 3 seconds, so it does not carry
        // over into the next test.
        SdkRig.await(() -> !EventBatchingStrategy.Companion.isSyncRunning(), 3000);
    }

    @Test
    public void paymentMethodSyncTrimsTheStoreAndEventSyncSendsABatch() throws Exception {
        SdkContext context = SdkRig.start(PhonePeEnvironment.SANDBOX);
        SdkServer.setConfig(SdkRig.config("'eventBatching':{'localEventSizeLimit':4},'validForMs':60000"));
        // The token stored here is what the event sync later sends as "O-Bearer tok" in the
        // Authorization header.
        context.put("tok", "KEY_PRIMER_TOKEN");
        AnalyticsManager analytics = context.get(AnalyticsManager.class);
        analytics.sendEvent(analytics.createEvent("A0"));
        SdkRig.run(Dispatcher.INSTANCE.sync()::syncPaymentMethods);
        // A0 and the config success event stay under the limit.
        assertEquals(2, SdkRig.stored().split("@%#").length);

        // A1 to A3 join A0 and the config event, making five stored events against the
        // localEventSizeLimit of 4 set above, so the next payment-method sync has to trim the
        // store.
        for (int i = 1; i < 4; i++) {
            analytics.sendEvent(analytics.createEvent("A" + i));
        }
        SdkRig.run(Dispatcher.INSTANCE.sync()::syncPaymentMethods);
        // One request only, and afterwards the store holds a flush marker in place of the oldest
        // event A0.
        assertEquals(1, SdkServer.requests().size());
        assertTrue(SdkRig.stored().contains("SDK_EVENTS_FLUSHED"));
        assertFalse(SdkRig.stored().contains("A0"));

        // The event sync sends the stored batch and empties the store. The only event left to send
        // is the flush marker, and it goes out as the second recorded request.
        SdkRig.run(Dispatcher.INSTANCE.sync()::syncEvents);
        assertEquals("", SdkRig.stored());
        assertEquals(1, SdkServer.events().size());
        assertEquals("SDK_EVENTS_FLUSHED", SdkServer.events().get(0).getString("eventName"));
        assertEquals("O-Bearer tok", SdkServer.requests().get(1).headers.get("Authorization"));
    }
}
