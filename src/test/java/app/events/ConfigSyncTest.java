/*
 * Robolectric tests for the helper's syncConfig against a local server rig. It fetches the
 * merchant config, copies each field into shared preferences under fixed keys, and records a sync
 * event. It also stores a validity deadline, sdk_config_valid_till_ms, so a second call within
 * that period sends no request. On a server error the deadline is set from the previously stored
 * period; on a malformed field, the fields stored before it are kept and later ones are not
 * written.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.valdano.intent.sdk.api.models.PhonePeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkRig;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigSyncTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Starts the rig in the sandbox environment before each test; these are the prefs that
        // syncConfig writes.
        SdkRig.start(PhonePeEnvironment.SANDBOX);
        prefs = SdkRig.prefs();
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's setUp starts it again.
        SdkServer.stop();
    }

    @Test
    public void syncStoresEachFieldThenSkipsWhileValid() throws Exception {
        // SdkRig.config wraps these single-quoted fields into the server's config body; validForMs
        // 60000 sets how long the result stays valid.
        SdkServer.setConfig(SdkRig.config("'eventBatching':{'enabled':true,'eventIngestionEnabled':false,'timeoutMs':700,"
                + "'delayMs':40,'batchSize':3,'localEventSizeLimit':9},'validForMs':60000,"
                + "'sdk_config_is_should_show_enabled':false,'paymentOptions':{'enabled':true,'timeoutMs':2500}"));
        long before = System.currentTimeMillis();
        SdkRig.run(PhonePeHelper::syncConfig);

        // The first request goes to the merchant config path for MID.
        assertEquals("/apis/pg-meta/apis/sdk/v3/merchants/MID/config", SdkServer.requests().get(0).path);
        assertFalse(prefs.getBoolean("event_batching_event_ingestion_enabled", true));
        assertEquals(700L, prefs.getLong("event_batching_timeout_ms", 0));
        assertEquals(40L, prefs.getLong("event_batching_delay_ms", 0));
        assertEquals(3, prefs.getInt("event_batching_batch_size_int", 0));
        assertEquals(9L, prefs.getLong("event_local_event_size_limit", 0));
        assertFalse(prefs.getBoolean("sdk_config_is_should_show_enabled", true));
        assertTrue(prefs.getBoolean("payment_options_is_enabled", false));
        assertEquals(2500L, prefs.getLong("payment_options_api_timeout", 0));
        // Deadline = time of sync + validForMs, so it is at least before + 60000.
        assertTrue(prefs.getLong("sdk_config_valid_till_ms", 0) >= before + 60000);
        assertTrue(SdkRig.stored().contains("SDK_SYNC_CONFIG_SUCCESS"));

        // The deadline is still ahead, so this call must not make a second request.
        SdkRig.run(PhonePeHelper::syncConfig);
        assertEquals(1, SdkServer.requests().size());
    }

    @Test
    public void serverErrorRetriesAfterOldPeriodAndBadFieldKeepsEarlierOnes() throws Exception {
        // A failed sync falls back on this period, as stored by an earlier sync.
        prefs.edit().putLong("sdk_config_valid_for_ms", 60000).commit();
        SdkServer.setStatus(500);
        long before = System.currentTimeMillis();
        SdkRig.run(PhonePeHelper::syncConfig);
        long till = prefs.getLong("sdk_config_valid_till_ms", 0);
        // The deadline lies between before + 60000 and now + 60000, i.e. the failure time plus the
        // stored 60000 period.
        assertTrue(till >= before + 60000 && till <= System.currentTimeMillis() + 60000);
        assertTrue(SdkRig.stored().contains("SDK_SYNC_CONFIG_FAILED"));
        assertTrue(SdkRig.stored().contains("\"responseCode\":500"));

        // Zeroing the deadline forces the next call to fetch again.
        prefs.edit().putLong("sdk_config_valid_till_ms", 0).commit();
        SdkServer.setStatus(0);
        // delayMs 'soon' is not a number. timeoutMs, which comes before it, is kept; the delay is
        // never written; and validForMs 1000 does not replace the stored 60000.
        SdkServer.setConfig(SdkRig.config("'eventBatching':{'timeoutMs':700,'delayMs':'soon'},'validForMs':1000"));
        SdkRig.run(PhonePeHelper::syncConfig);
        assertEquals(700L, prefs.getLong("event_batching_timeout_ms", 0));
        assertFalse(prefs.contains("event_batching_delay_ms"));
        assertEquals(60000L, prefs.getLong("sdk_config_valid_for_ms", 0));
        assertTrue(SdkRig.stored().contains("SDK_SYNC_CONFIG_STORE_FAILED"));
    }
}
