/*
 * Drives the payment plugin's method channel through the first engine of a launched host activity,
 * checking what each call replies. One test runs the happy path: init with logging on, listing UPI
 * apps, then starting a transaction whose reply is held back until the launched activity returns a
 * result. The other test checks the replies given before init, for an unknown method and for an
 * empty request. Both tests share the setup that clears static SDK and engine state, so the result
 * does not depend on test order.
 */
package com.valdano.phonepe_payment_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import app.engine.EngineCache;
import app.engine.EngineInstance;
import app.events.PhonePeHelper;
import channels.RecordedReply;
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;
import com.zaldavia.user_app.MainActivity;
import embedding.BaseHostActivity;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PaymentSdkPluginTest {
    private Activity host;
    private EngineInstance engine;

    @Before
    public void launchHost() {
        // Points the SDK base URL at a local address on port 9 before the host activity starts.
        System.setProperty("sdk.baseUrl", "http://127.0.0.1:9");
        // Clearing the helper singleton lets the before-init test see an uninitialised SDK even if
        // the other test already ran init.
        PhonePeHelper.instance = null;
        // With no cached engine, setup builds a fresh engine for this host instead of reusing one
        // from an earlier test.
        EngineCache.cachedInstance = null;
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The plugin is registered on this engine's dart executor, so every call below goes
        // through it.
        engine = (EngineInstance) BaseHostActivity.engineGroup(host).engines.get(0);
    }

    /**
     * The returned RecordedReply keeps the reply kind, code and value, and its kind stays null
     * while no reply has been sent.
     */
    private RecordedReply call(String method, Object args) {
        return RecordedReply.call(engine.dartExecutor, PaymentSdkPlugin.CHANNEL, method, args);
    }

    @Test
    public void initThenUpiAppsThenTransactionResultAsText() {
        RecordedReply init = call("init", Map.of("environment", "SANDBOX", "merchantId", "M1", "flowId", "f-1", "enableLogging", true));
        // A successful init answers true, and enableLogging true turns on the shared log flag
        // checked next.
        assertEquals(true, init.value);
        assertTrue(LogUtil.INSTANCE.getEnableLogs());
        // The app list comes back as the JSON text of an empty array.
        assertEquals("[]", call("getUpiAppsForAndroid", null).value);

        RecordedReply pay = call("startTransaction", Map.of("request",
                "{\"orderId\":\"O1\",\"token\":\"T1\",\"paymentMode\":{\"type\":\"UPI_INTENT\",\"targetApp\":\"com.upi.app\"}}"));
        // A null kind shows the transaction call has not replied yet, because the reply waits for
        // the activity result.
        assertNull(pay.kind);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PaymentSdkPlugin.REQUEST_CODE, started.requestCode);
        assertEquals(BelreBexActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("com.upi.app", started.intent.getStringExtra("openIntentWithApp"));
        // Delivering RESULT_OK with one status extra completes the held reply, and that extra is
        // rendered as the line status:SUCCESS followed by a newline.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("status", "SUCCESS"));
        assertEquals("success", pay.kind);
        assertEquals("status:SUCCESS\n", pay.value);
    }

    @Test
    public void beforeInitUnknownMethodAndBadRequest() {
        // No init has run here, so the app list call fails with code FAILURE and the message
        // carried in value.
        RecordedReply early = call("getUpiAppsForAndroid", null);
        assertEquals("error", early.kind);
        assertEquals("FAILURE", early.code);
        assertEquals("Please, Initialize PhonePe SDK!", early.value);
        assertEquals("notImplemented", call("refund", null).kind);
        // An empty JSON request is not reported as a channel error; the reply value is a map whose
        // status is FAILURE.
        Map<?, ?> bad = (Map<?, ?>) call("startTransaction", Map.of("request", "{}")).value;
        assertEquals("FAILURE", bad.get("status"));
    }
}
