/*
 * Robolectric tests for the event batching loop. Events created through the analytics manager are
 * first stored locally. startEventBatching then sends them to the server in batches of the
 * configured size until the configured timeout, adds session data to each, and clears local
 * storage. The loop guards itself with the shared static syncRunning flag: each test resets it
 * before starting and expects it cleared when the loop returns. The second test shows that the
 * ingestion flag stops events from being saved and the batching flag stops the loop.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import core.AnalyticsManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkRig;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class EventBatchingStrategyTest {
    @After
    public void tearDown() {
        // Stops the local server after each test.
        SdkServer.stop();
    }

    /**
     * The 20-second timeout fails the test instead of letting it hang if the loop never ends.
     */
    @Test(timeout = 20000)
    public void loopSendsBatchesWithSessionDataUntilStopped() throws Exception {
        SdkContext context = SdkRig.start(PhonePeEnvironment.SANDBOX);
        SdkRig.online();
        // A 50 ms delay between sends, an 800 ms total run and batches of 2: the three events go
        // out as a batch of 2, then a batch of 1.
        SdkRig.prefs().edit().putLong("event_batching_delay_ms", 50).putLong("event_batching_timeout_ms", 800)
                .putInt("event_batching_batch_size_int", 2).commit();
        // The order id stored in the context is attached to each event's data.
        context.put("order-9", "merchantOrderId");
        AnalyticsManager analytics = context.get(AnalyticsManager.class);
        for (int i = 0; i < 3; i++) {
            analytics.sendEvent(analytics.createEvent("E" + i));
        }
        // A loop started by an earlier test's init may still hold the flag.
        EventBatchingStrategy.Companion.setSyncRunning(false);
        long start = System.currentTimeMillis();
        SdkRig.run(context.get(EventBatchingStrategy.class)::startEventBatching);

        // The loop keeps running for at least the 800 ms timeout before it returns.
        assertTrue(System.currentTimeMillis() - start >= 800);
        assertFalse(EventBatchingStrategy.Companion.isSyncRunning());
        // The first request holds batch-size 2 events; the server received 3 in total, so a second
        // request carried the last one.
        assertEquals(2, new JSONObject(SdkServer.requests().get(0).body).getJSONArray("events").length());
        List<JSONObject> events = SdkServer.events();
        assertEquals(3, events.size());
        assertEquals("E0", events.get(0).getString("eventName"));
        JSONObject data = events.get(0).getJSONObject("eventData");
        // The session id is sent without its hyphens.
        assertEquals(SdkContext.sessionId.replace("-", ""), data.getString("sessionId"));
        assertEquals("order-9", data.getString("merchantOrderId"));
        assertEquals("flow1", data.getString("flowId"));
        // Events that have been sent are removed from local storage.
        assertEquals("", SdkRig.stored());
    }

    @Test(timeout = 20000)
    public void disabledFlagsStopSavingAndTheLoop() throws Exception {
        SdkContext context = SdkRig.start(PhonePeEnvironment.SANDBOX);
        // With ingestion disabled, sendEvent stores nothing.
        SdkRig.prefs().edit().putBoolean("event_batching_event_ingestion_enabled", false).commit();
        AnalyticsManager analytics = context.get(AnalyticsManager.class);
        analytics.sendEvent(analytics.createEvent("E0"));
        assertEquals("", SdkRig.stored());

        SdkRig.prefs().edit().putBoolean("event_batching_enabled", false).commit();
        EventBatchingStrategy.Companion.setSyncRunning(false);
        // With batching disabled, the loop returns at once and leaves the flag false.
        SdkRig.run(context.get(EventBatchingStrategy.class)::startEventBatching);
        assertFalse(EventBatchingStrategy.Companion.isSyncRunning());
    }
}
