/*
 * Robolectric tests of the saved-instrument flow: fetching a user's instruments with a token, the
 * pre-checks that answer with a result code, and the link flow that opens a consent screen in an
 * installed app. They also cover how the set and unset calls decide who hears callbacks. setUp
 * starts SdkServer, inits the SDK, builds a Host activity and registers the provider, coroutine
 * scope and result caller; tearDown unsets all three and stops the server. Each provider callback
 * appends a short tag to calls, and the tests compare those lists after pumping the main looper
 * with await.
 */
package com.valdano.intent.sdk.api.ppeInstruments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import activity.BaseActivity;
import app.events.SdkContext;
import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider;
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument;
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode;
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import internal.sync.SavedInstrumentsSync;
import standin.SdkRig;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PhonePeUserAccountTest {
    /**
     * Adds nothing to BaseActivity; the tests use its lifecycle scope and pass it as the
     * ActivityResultCaller.
     */
    public static class Host extends BaseActivity {
    }

    static final String APP = "com.valdano.app";
    /**
     * Written by provider callbacks and read by the test thread's polling loop, hence a
     * copy-on-write list.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Holds the list from the latest onInstrumentsReady; it is read only after await has seen the
     * matching tag.
     */
    volatile List<Instrument> instruments;
    /**
     * Each callback becomes one tag: "hide:" plus the reason, "ready:" plus the result code, or a
     * bare word for consent and show.
     */
    final PhonePeUserAccountProvider provider = new PhonePeUserAccountProvider() {
        public void onConsentGiven() { calls.add("given"); }
        public void onConsentNotGiven() { calls.add("notGiven"); }
        public void showLinkButton() { calls.add("show"); }
        public void hideLinkButton(LinkButtonHideReason reason) { calls.add("hide:" + reason); }
        public void onInstrumentsReady(InstrumentsResultCode code, List<Instrument> list, String message) {
            instruments = list;
            calls.add("ready:" + code);
        }
    };
    Application app;
    Host host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkServer.start();
        // Stage environment with flow id "flow1" and no app id.
        PhonePeKt.init(app, "MID", "flow1", PhonePeEnvironment.STAGE, true, null);
        host = Robolectric.buildActivity(Host.class).setup().get();
        PhonePeUserAccount.setPhonePeUserAccountProvider(provider);
        PhonePeUserAccount.setLifecycleCoroutineScope(host.getLifecycleScope());
        PhonePeUserAccount.setActivityResultCaller(host);
    }

    @After
    public void tearDown() {
        PhonePeUserAccount.unsetActivityResultCaller();
        PhonePeUserAccount.unsetLifecycleCoroutineScope();
        PhonePeUserAccount.unsetPhonePeUserAccountProvider();
        SdkServer.stop();
    }

    void installApp(boolean handlesLink) {
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (handlesLink) {
            ComponentName link = new ComponentName(APP, APP + ".Link");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(link);
            IntentFilter filter = new IntentFilter("android.intent.action.VIEW");
            filter.addDataScheme("ppe");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(link, filter);
        }
    }

    /** Runs the main looper until count callbacks have come. */
    void await(int count) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, and it stops early once count tags are
        // present. The last idle runs anything posted after the final check.
        for (int i = 0; i < 500 && calls.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    String events() {
        // Returns the SDK's cached event string from the sdk_event_cache prefs, or "" when nothing
        // is cached yet.
        return app.getSharedPreferences("sdk_event_cache", Context.MODE_PRIVATE).getString("1bca992e", "");
    }

    /**
     * Gives the first tag after one fetch, or null when no callback came within await's wait.
     */
    String readyAfter(String token) throws InterruptedException {
        calls.clear();
        PhonePeUserAccount.getUserInstruments(token);
        await(1);
        return calls.isEmpty() ? null : calls.get(0);
    }

    @Test
    public void setAndUnsetDecideWhoHears() throws Exception {
        // With everything registered, an empty token reaches the provider as INVALID_TOKEN.
        assertEquals("ready:INVALID_TOKEN", readyAfter(""));
        // The next three calls each run with one piece missing: no provider, then no scope, then
        // no result caller. The assertions below show none of them gives a callback or starts an
        // activity.
        PhonePeUserAccount.unsetPhonePeUserAccountProvider();
        calls.clear();
        PhonePeUserAccount.getUserInstruments("");
        PhonePeUserAccount.setPhonePeUserAccountProvider(provider);
        PhonePeUserAccount.unsetLifecycleCoroutineScope();
        PhonePeUserAccount.getUserInstruments("");
        PhonePeUserAccount.setLifecycleCoroutineScope(host.getLifecycleScope());
        PhonePeUserAccount.unsetActivityResultCaller();
        PhonePeUserAccount.linkPhonePe();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
        // The link attempt without a caller is still logged as a failure event with entry point
        // LINK_SAVED_INSTRUMENTS_STARTED.
        assertTrue(events().contains("\"phonePeUserAccountFailureEntryPoint\":\"LINK_SAVED_INSTRUMENTS_STARTED\""));
    }

    @Test
    public void preChecksGiveTheirCodes() throws Exception {
        // Each step fixes the condition behind the code before it, so the order matters. The cases
        // run: empty token, no app, app present but the feature off in the config store, config
        // cleared but no link activity (OLD_APP), no network, and no SDK context.
        assertEquals("ready:INVALID_TOKEN", readyAfter(""));
        assertEquals("ready:APP_NOT_INSTALLED", readyAfter("tok"));
        installApp(false);
        app.getSharedPreferences("sdk_config_store", Context.MODE_PRIVATE).edit()
                .putBoolean("payment_options_is_enabled", false).commit();
        assertEquals("ready:FEATURE_NOT_ENABLED", readyAfter("tok"));
        app.getSharedPreferences("sdk_config_store", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals("ready:OLD_APP", readyAfter("tok"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("ready:NETWORK_UNAVAILABLE", readyAfter("tok"));
        // With the static context cleared, the call answers as if init had never run.
        SdkContext.context = null;
        assertEquals("ready:SDK_INIT_NOT_CALLED", readyAfter("tok"));
    }

    /**
     * A consent answer whose intentUrl uses the ppe scheme that installApp(true) handles.
     */
    static final String CONSENT = "{\"type\":\"CONSENT_INTENT\",\"intentUrl\":\"ppe://linkinstruments?id=7\"}";
    /**
     * An instruments answer. Its list starts with a plain string rather than an object, followed
     * by two instrument objects, and only the second sets available true.
     */
    static final String SAVED = "{\"type\":\"SAVED_INSTRUMENTS\",\"appCommCheckData\":{\"subEntityId\":\"se1\",\"amountToCheck\":500},"
            + "\"instrumentList\":[\"skipped\",{\"type\":\"ONE_CLICK_PAY\",\"title\":\"Wallet\",\"logoUrl\":\"l\",\"priority\":1},"
            + "{\"type\":\"UPI\",\"title\":\"Bank\",\"logoUrl\":\"l2\",\"available\":true,\"priority\":2}]}";

    /** The app installed and handling links, the server answering body; gives the callbacks after one fetch. */
    List<String> fetch(String body, int count) throws InterruptedException {
        // Sets the server's answer, clears earlier tags, runs one fetch and returns a copy of the
        // tags, taken once count have arrived or await gives up.
        SdkServer.setInstruments(body);
        calls.clear();
        PhonePeUserAccount.getUserInstruments("tok");
        await(count);
        return new ArrayList<>(calls);
    }

    @Test
    public void consentOrUnknownResponse() throws Exception {
        installApp(true);
        // A consent answer only asks the merchant to show the link button.
        assertEquals(List.of("show"), fetch(CONSENT, 1));
        // The latest request is the fetch itself; the token appears both as the bearer value and
        // as mappingId in the JSON body.
        SdkServer.Request request = SdkServer.requests().get(SdkServer.requests().size() - 1);
        assertTrue(request.path.endsWith("/apis/b2b-pg/payments/v2/sdk/saved-instruments"));
        assertEquals("O-Bearer tok", request.headers.get("Authorization"));
        assertEquals("tok", new JSONObject(request.body).getString("mappingId"));
        // An answer type other than the two known ones is reported as INVALID_API_RESPONSE.
        assertEquals(List.of("ready:INVALID_API_RESPONSE"), fetch("{\"type\":\"OTHER\"}", 1));
        // the background sync takes a body that is not JSON as invalid too, and records its result
        SdkServer.setInstruments("not json");
        // The background sync is run directly here, yet it still reports to the registered
        // provider.
        calls.clear();
        SdkRig.run(SavedInstrumentsSync.INSTANCE::syncSavedInstruments);
        await(1);
        assertEquals(List.of("ready:INVALID_API_RESPONSE"), calls);
        assertTrue(events().contains("SAVED_INSTRUMENTS_API_CALL_RESULT"));
    }

    @Test
    public void instrumentsResponseAsksTheApp() throws Exception {
        installApp(true);
        // Instruments come first as SUCCESS, then the button is hidden with CONSENT_GRANTED.
        assertEquals(List.of("ready:SUCCESS", "hide:CONSENT_GRANTED"), fetch(SAVED, 2));
        // The escaped quotes are there because the event data is stored as a JSON string inside
        // the cached JSON. amountToCheck 500 is logged as requiredAmountInPaise 500.
        assertTrue(events().contains("subEntityId\\\":\\\"se1\\\",\\\"requiredAmountInPaise\\\":500"));
        // The plain string entry is dropped, leaving two instruments. The first has no available
        // field and reads as false.
        assertEquals(2, instruments.size());
        assertEquals("ONE_CLICK_PAY", instruments.get(0).getType());
        assertEquals(false, instruments.get(0).isAvailable());
        assertEquals(true, instruments.get(1).isAvailable());
    }

    @Test
    public void lateAnswerAfterTimeoutGivesNoCallback() throws Exception {
        installApp(true);
        // A 1000 ms fetch timeout in the config store, used by the slow call below.
        app.getSharedPreferences("sdk_config_store", Context.MODE_PRIVATE).edit()
                .putLong("payment_options_api_timeout", 1000L).commit();
        // A normal fetch first shows that the timeout setting alone changes nothing.
        assertEquals(List.of("show"), fetch(CONSENT, 1));
        // A loopback socket on any free port with a backlog of 1, and sdk.baseUrl points the SDK
        // at it. It reads the request, waits 1200 ms (past the 1000 ms timeout) and only then
        // sends a valid consent answer.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(5000);
            System.setProperty("sdk.baseUrl", "http://127.0.0.1:" + slow.getLocalPort());
            calls.clear();
            PhonePeUserAccount.getUserInstruments("tok");
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket call = slow.accept()) {
                call.getInputStream().read(new byte[8192]);
                Thread.sleep(1200);
                // CONSENT is plain ASCII, so its length equals the UTF-8 byte count sent as
                // Content-Length.
                call.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + CONSENT.length()
                        + "\r\nConnection: close\r\n\r\n" + CONSENT).getBytes("UTF-8"));
            }
        }
        // About 300 ms of looper pumping, giving a late callback time to land; the assertion
        // requires that none does.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(calls.isEmpty());
    }

    @Test
    public void linkOpensConsentScreenAndHandlesItsResult() throws Exception {
        installApp(true);
        // An https intentUrl is not accepted. The fetch reports INVALID_API_RESPONSE, and the link
        // call that follows hides the button with INVALID_CONSENT_URL.
        assertEquals(List.of("ready:INVALID_API_RESPONSE"), fetch("{\"type\":\"CONSENT_INTENT\",\"intentUrl\":\"https://x\"}", 1));
        calls.clear();
        PhonePeUserAccount.linkPhonePe();
        await(1);
        assertEquals(List.of("hide:INVALID_CONSENT_URL"), calls);
        // After a valid consent answer, the link call starts APP's activity for result with the
        // ppe link and the package pinned to APP.
        fetch(CONSENT, 1);
        calls.clear();
        PhonePeUserAccount.linkPhonePe();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("ppe://linkinstruments?id=7", started.getDataString());
        assertEquals(APP, started.getPackage());
        // A second link call while the first screen is still open gives DUPLICATE_INTENT_LAUNCH
        // instead of a second launch.
        PhonePeUserAccount.linkPhonePe();
        await(1);
        assertEquals(List.of("ready:DUPLICATE_INTENT_LAUNCH"), calls);

        // Served before the result arrives, because consent is followed by a fresh fetch: the
        // expected tags are given, SUCCESS, then CONSENT_GRANTED.
        SdkServer.setInstruments(SAVED);
        calls.clear();
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        await(3);
        assertEquals(List.of("given", "ready:SUCCESS", "hide:CONSENT_GRANTED"), calls);

        calls.clear();
        PhonePeUserAccount.linkPhonePe();
        // Each link call before receiveResult opens the flow again, and the earlier started intent
        // is reused to deliver the result. Status LIMIT hides the button with
        // CONSENT_LIMIT_BREACHED, and a cancelled result reports consent not given.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("Status", "LIMIT"));
        await(1);
        PhonePeUserAccount.linkPhonePe();
        shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null);
        await(2);
        assertEquals(List.of("hide:CONSENT_LIMIT_BREACHED", "notGiven"), calls);
    }
}
