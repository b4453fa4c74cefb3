/*
 * Robolectric tests of the SDK's public calls in PhonePeKt and of the request and
 * bridge-connection classes behind them. Each test points sdk.baseUrl at a loopback address,
 * clears MerchantService's static records, initialises the SDK for an environment and fakes
 * installed apps with the shadow package manager. Answers that arrive through callbacks collect in
 * replies and are read by awaitReply, which runs the main looper; SDK events are read back as text
 * from the sdk_event_cache preferences. SANDBOX gives fixed positive answers, while RELEASE
 * depends on whether the APP package is installed.
 */
package com.valdano.intent.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import app.bridge.request.OneClickPaymentRequest;
import app.bridge.request.PhoneNumberValidityRequest;
import app.bridge.request.SdkServiceConnection;
import app.bridge.request.UserStatusRequest;
import app.events.PhonePeHelper;
import app.events.SdkContext;
import com.valdano.app.external.sdksupport.MerchantService;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.crypto.Cipher;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PhonePeKtTest {
    /**
     * The package read by getPhonePeAppVersionCode and by the registration and validation paths.
     */
    static final String APP = "com.valdano.app";
    static final String GPAY = "com.google.android.apps.nbu.paisa.user";
    static final String PAYTM = "net.one97.paytm";
    private Application app;
    /**
     * Synchronized since callbacks may add from worker threads while the test thread polls.
     */
    private final List<Object> replies = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // Set before init so every network request the SDK makes goes to port 1 on loopback.
        System.setProperty("sdk.baseUrl", "http://127.0.0.1:1");
        app = RuntimeEnvironment.getApplication();
        // MerchantService keeps static request and user lists, so they are cleared for each test.
        MerchantService.reset();
    }

    /**
     * Each call re-runs init and replaces the current SDK context; tests call it again to switch
     * environment.
     */
    private SdkContext init(PhonePeEnvironment env) {
        PhonePeKt.init(app, "M1", "ord-42_x!", env, true, null);
        return PhonePeHelper.requireSdkContext();
    }

    static void install(String pkg, String label, long version, boolean upi) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        if (upi) {
            ComponentName pay = new ComponentName(pkg, pkg + ".Pay");
            pm.addActivityIfNotPresent(pay).applicationInfo = info.applicationInfo;
            IntentFilter filter = new IntentFilter();
            filter.addDataScheme("upi");
            filter.addDataAuthority("pay", null);
            pm.addIntentFilterForActivity(pay, filter);
        }
    }

    /**
     * Idles the main looper and sleeps 5 ms per round, for up to 1000 rounds, because replies
     * posted to the main thread only run when it is idled; returns the first reply.
     */
    private Object awaitReply() throws InterruptedException {
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse("no reply", replies.isEmpty());
        return replies.get(0);
    }

    @Test
    public void initStoresSessionValuesAndNeedsAnAppContext() {
        SdkContext sdk = init(PhonePeEnvironment.STAGE);
        assertEquals("ord42x", sdk.get("flowId"));
        assertEquals("M1", sdk.get("com.valdano.android.sdk.MerchantId"));
        assertEquals(PhonePeEnvironment.STAGE, PhonePeHelper.getEnvironment(sdk));
        assertEquals(app, SdkContext.context);
        try {
            // A context with no application context makes init throw IllegalArgumentException;
            // reaching the next line fails the test.
            PhonePeKt.init(new ContextWrapper(app) {
                @Override
                public android.content.Context getApplicationContext() {
                    return null;
                }
            }, "M1", "f", PhonePeEnvironment.RELEASE, true, null);
            throw new AssertionError("init without an app context");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void versionsAndUpiApps() {
        install(APP, "Pay", 420, true);
        install(GPAY, "GPay", 7, true);
        install("other.app", "Other", 1, false);
        init(PhonePeEnvironment.RELEASE);
        assertEquals("5.2.0", PhonePeKt.getSDKVersion());
        assertEquals(420, PhonePeKt.getPhonePeAppVersionCode());
        List<String> apps = new ArrayList<>();
        for (UPIApplicationInfo info : PhonePeKt.getUpiApps()) {
            apps.add(info.getPackageName() + "/" + info.getApplicationName() + "/" + info.getVersion());
        }
        Collections.sort(apps);
        assertEquals("[com.google.android.apps.nbu.paisa.user/GPay/7, com.valdano.app/Pay/420]", apps.toString());
    }

    @Test
    public void installChecksWithAndWithoutPackageManager() {
        install(GPAY, "GPay", 7, true);
        install(PAYTM, "Paytm", 3, false);
        init(PhonePeEnvironment.RELEASE);
        assertTrue(PhonePeKt.isGooglePayAppInstalled(true));
        assertTrue(PhonePeKt.isPayTMAppInstalled(false));
        assertFalse(PhonePeKt.isPayTMAppInstalled(true));
        assertFalse(PhonePeKt.isPhonePeAppInstalled(false));
    }

    @Test
    public void registeredByEnvironmentAppAndSignature() throws Exception {
        init(PhonePeEnvironment.SANDBOX);
        // SANDBOX answers true with no app installed.
        PhonePeKt.isUPIAccountRegistered(replies::add);
        assertEquals(true, awaitReply());
        replies.clear();
        init(PhonePeEnvironment.RELEASE);
        // RELEASE with APP missing answers false.
        PhonePeKt.isUPIAccountRegistered(replies::add);
        assertEquals(false, awaitReply());
        replies.clear();
        install(APP, "Pay", 420, true);
        // With APP installed the call talks to it and logs events, yet still answers false without
        // any request reaching MerchantService.
        PhonePeKt.isUPIAccountRegistered(replies::add);
        // Read before awaiting: both events are already logged when the call returns.
        String events = events();
        assertEquals(false, awaitReply());
        assertTrue(events, events.contains("APP_COMM_STARTED") && events.contains("loggedIn"));
        assertTrue(MerchantService.requests.isEmpty());
    }

    @Test
    public void registeredWithShowFlagOffIsRegistrationAlone() throws Exception {
        install(APP, "Pay", 420, true);
        init(PhonePeEnvironment.RELEASE);
        // commit writes synchronously, so the flag is off before the call; with it off the answer
        // is true and no loggedIn event is logged.
        app.getSharedPreferences("sdk_config_store", 0).edit().putBoolean("sdk_config_is_should_show_enabled", false).commit();
        PhonePeKt.isUPIAccountRegistered(replies::add);
        assertEquals(true, awaitReply());
        assertFalse(events().contains("loggedIn"));
    }

    @Test
    public void validateUserSendsTheHashedNumber() throws Exception {
        init(PhonePeEnvironment.SANDBOX);
        PhonePeKt.validateUser("9876543218", replies::add);
        // SANDBOX answers VALID without any app.
        assertEquals("VALID", awaitReply());
        replies.clear();
        install(APP, "Pay", 420, true);
        init(PhonePeEnvironment.RELEASE);
        PhonePeKt.validateUser("9876543218", replies::add);
        String events = events();
        // RELEASE with APP installed answers INVALID.
        assertEquals("INVALID", awaitReply());
        // The event cache holds the hashed string and never the raw number.
        assertTrue(events, events.contains("0956415e5e702293b52643c0631319fb20fc6d9ffa2a7da7a41b7dfe17b05bc5"));
        assertFalse(events, events.contains("9876543218"));
    }

    private String events() {
        // The cache map's toString, so checks are plain substring searches.
        return String.valueOf(app.getSharedPreferences("sdk_event_cache", 0).getAll());
    }

    @Test
    public void headersOnlyOutsideRelease() {
        init(PhonePeEnvironment.RELEASE);
        PhonePeKt.setHeaders(Collections.singletonMap("X-A", "1"));
        // In RELEASE setHeaders stores nothing.
        assertEquals(null, SdkContext.getFeature("FEATURE_ENV_NETWORK_HEADERS"));
        init(PhonePeEnvironment.STAGE);
        PhonePeKt.setHeaders(Collections.singletonMap("X-A", "1"));
        // In STAGE the stored header is added to requests built by buildRequest.
        assertEquals("1", network.RequestFactory.buildRequest("http://127.0.0.1:1/x", false, new java.util.HashMap<>(), null,
                PhonePeHelper.requireSdkContext()).headers.get("X-A"));
    }

    @Test
    public void paymentModesGiveTheirJsonAndEncryptCards() throws Exception {
        // A UPI intent mode carries only its type and target package.
        assertEquals("{\"type\":\"UPI_INTENT\",\"targetApp\":\"a.b\"}", new UpiIntentPaymentMode("a.b").getJsonRepresentation().toString());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // Base64 of the public key's X.509 encoding with no line breaks, the form
        // NewCardPaymentMode takes as its key.
        String pub = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        JSONObject card = new NewCardPaymentMode("4111111111111111", "A", "123", "01", "30", "u1", 5L, pub)
                .getJsonRepresentation().getJSONObject("cardDetails");
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // Decrypting with the private key under RSA/ECB/OAEP with SHA-256 recovers the card
        // number, so the mode encrypted it with that scheme.
        assertEquals("4111111111111111", new String(cipher.doFinal(Base64.decode(card.getString("encryptedCardNumber"), 0)), "UTF-8"));
        assertEquals(5L, card.getLong("encryptionKeyId"));
        // The key id 5 is passed through, and the CVV given to the constructor is left out of the
        // card details.
        assertFalse(card.has("cvv"));
    }

    @Test
    public void requestsCarryTypeAndParams() throws Exception {
        SdkContext sdk = init(PhonePeEnvironment.RELEASE);
        JSONObject status = new JSONObject(new UserStatusRequest(sdk, 1).getBody());
        assertEquals("shouldShowPhonePe", new UserStatusRequest(sdk, 1).type);
        // The int argument selects the request type: 1 gives shouldShowPhonePe, 0 gives
        // getUserMappingId.
        assertEquals("getUserMappingId", new UserStatusRequest(sdk, 0).type);
        assertEquals(app.getPackageName(), status.get("merchantAppId"));
        assertEquals("M1", status.get("merchantId"));
        assertEquals("ord42x", status.get("sdkFlowId"));
        assertEquals("5.2.0", status.get("sdkVersion"));
        assertEquals(true, status.get("loggedIn"));
        JSONObject oneClick = new JSONObject(new OneClickPaymentRequest(sdk, "sub", 500).getBody());
        assertEquals("sub", oneClick.get("subEntityId"));
        assertEquals(500L, oneClick.getLong("requiredAmountInPaise"));
    }

    @Test
    public void connectionAsksTheAppAndDeliversOneReply() throws Exception {
        SdkContext sdk = init(PhonePeEnvironment.RELEASE);
        // Registering the number makes the validity check answer true.
        MerchantService.addUser("9876543218");
        SdkServiceConnection connection = new SdkServiceConnection(sdk,
                new PhoneNumberValidityRequest(sdk, "0956415e5e702293b52643c0631319fb20fc6d9ffa2a7da7a41b7dfe17b05bc5"),
                (kotlin.jvm.functions.Function1<Object, Object>) replies::add);
        // Passing BRIDGE straight to onServiceConnected starts the request without a real bind.
        connection.onServiceConnected(new ComponentName(APP, "x"), MerchantService.BRIDGE);
        assertEquals("{\"result\":true}", awaitReply());
        connection.sendResponse("late");
        connection.onBindingDied(null);
        shadowOf(Looper.getMainLooper()).idle();
        // A late sendResponse and a later binding death add no second reply.
        assertEquals(1, replies.size());
        assertTrue(MerchantService.requests.get(0).startsWith("checkPhoneNumberValidity|"));
        // MerchantService records the call as '|'-separated text that starts with the action and
        // ends with the caller's package.
        assertTrue(MerchantService.requests.get(0).endsWith("|" + app.getPackageName()));
    }

    @Test
    public void deadBindingSendsAppNotResponding() throws Exception {
        SdkContext sdk = init(PhonePeEnvironment.RELEASE);
        CountDownLatch called = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Blocks in call until released or 5 s pass, so the binding can die mid-call.
        app.bridge.MerchantBridgeStub stuck = new app.bridge.MerchantBridgeStub() {
            @Override
            public String call(String action, String data, String packageName) {
                called.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
                return "{\"result\":true}";
            }
        };
        SdkServiceConnection connection = new SdkServiceConnection(sdk, new UserStatusRequest(sdk, 1),
                (kotlin.jvm.functions.Function1<Object, Object>) replies::add);
        connection.onServiceConnected(null, stuck);
        // Waits until call is running, so the death below happens during it.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        connection.onBindingDied(null);
        // Released after the binding died, call returns a success that must not reach the
        // callback.
        release.countDown();
        // The one reply is a JSON failure with reason APP_NOT_RESPONDING.
        assertEquals("APP_NOT_RESPONDING", new JSONObject((String) awaitReply()).get("failureReason"));
        // Gives the released call time to return and the looper a turn, then checks no second
        // reply came.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
    }
}
