/*
 * Robolectric tests of the payment screen BelreBexActivity and the SDK entry points that start it.
 * setUp starts SdkServer, inits the SDK in sandbox and builds a bare host activity. Each test sets
 * the server's answer to the pay call, starts checkout or a transaction, and builds the screen
 * from the intent the host started. Helpers open the screen, wait for its WebView and read the
 * last JavaScript the page was given. The tests drive the page's bridge objects, the Back dialog,
 * results from launched apps and card validation, checking the screen's result code and extras.
 * Launcher stands in for entries that take an ActivityResultLauncher, recording what they launch.
 */
package com.valdano.intent.sdk.ui.belreBex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import androidx.activity.result.ActivityResultLauncher;
import app.bridge.*;
import app.events.PhonePeHelper;
import app.storage.EventCacheStore;
import app.webview.BridgeWebViewClient;
import card.CardValidationCallback;
import com.valdano.intent.sdk.R;
import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import pgrequest.BelreBexV2RequestInternal;
import standin.SdkServer;
import webview.DialogAction;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private Application app;
    private Activity host;

    /**
     * Keeps launched intents in call order so tests can index them; unregister has nothing to
     * release.
     */
    static final class Launcher extends ActivityResultLauncher<Intent> {
        final List<Intent> launched = new ArrayList<>();
        @Override public void launch(Intent input) { launched.add(input); }
        @Override public void unregister() { }
    }

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        app = RuntimeEnvironment.getApplication();
        PhonePeKt.init(app, "MID", "flow", PhonePeEnvironment.SANDBOX, true, null);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
    }

    /**
     * Polls every 10 ms, idling the main looper each time, and fails with "timed out" after 10
     * seconds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Starts checkout with token tok, order order1 and request code 5, and returns the intent the
     * host started for result.
     */
    private Intent checkoutIntent() throws Exception {
        PhonePeKt.startCheckoutPage(host, "tok", "order1", 5);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    /**
     * The default passed to getBooleanExtra is the opposite of the expected value, so a missing
     * show_loader_on_launch extra fails the check whichever value was wanted.
     */
    private void assertScreenIntent(Intent intent, String app, boolean loader, String mode) {
        assertEquals(BelreBexActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra("data_factory"));
        BelreBexV2RequestInternal request = (BelreBexV2RequestInternal) intent.getSerializableExtra("request");
        assertEquals("tok", request.token);
        assertEquals(mode, request.paymentModeType);
        assertEquals(app, intent.getStringExtra("openIntentWithApp"));
        assertEquals(loader, intent.getBooleanExtra("show_loader_on_launch", !loader));
    }

    @Test
    public void startEntriesOpenPaymentScreen() throws Exception {
        // Request-code entries show the loader. Launcher entries given false hide it, while
        // checkout through a launcher keeps it. A primitive request with a package becomes
        // UPI_INTENT pinned to that package; with null it becomes PAY_PAGE.
        PhonePeKt.startTransaction(host, new TransactionRequest("o", "tok", new UpiIntentPaymentMode("com.upi")), 7);
        assertScreenIntent(shadowOf(host).getNextStartedActivityForResult().intent, "com.upi", true, "UPI_INTENT");
        assertScreenIntent(checkoutIntent(), null, true, "PAY_PAGE");
        Launcher launcher = new Launcher();
        PhonePeKt.startTransaction(host, new TransactionRequest("o", "tok", PayPagePaymentMode.INSTANCE), launcher, false);
        PhonePeKt.startCheckoutPage(host, "tok", "o", launcher);
        PhonePeKt.startTransaction(host, new com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest("o", "tok", "com.upi"), launcher, false);
        assertScreenIntent(launcher.launched.get(0), null, false, "PAY_PAGE");
        assertScreenIntent(launcher.launched.get(1), null, true, "PAY_PAGE");
        assertScreenIntent(launcher.launched.get(2), "com.upi", false, "UPI_INTENT");
        PhonePeKt.startTransaction(host, new com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest("o", "tok", null), 9);
        assertScreenIntent(shadowOf(host).getNextStartedActivityForResult().intent, null, true, "PAY_PAGE");
    }

    @Test
    public void redirectOpensPaymentPage() throws Exception {
        BelreBexActivity screen = pay(REDIRECT);
        WebView web = page(screen);
        // Takes the first request to the pay path among everything the server recorded during
        // setup and screen start.
        SdkServer.Request pay = SdkServer.requests().stream().filter(r -> r.path.endsWith("/sdk/pay")).findFirst().get();
        assertEquals("/apis/b2b-pg/checkout/v2/sdk/pay", pay.path);
        // Checked with endsWith because the header carries a prefix before "Bearer".
        assertTrue(pay.headers.get("Authorization").endsWith("Bearer tok"));
        // The loader is hidden once the redirect page loads, while the screen stays open.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("NativeSDK") instanceof UpiAppBridge);
        assertTrue(shadowOf(web).getJavascriptInterface("PermissionManager") instanceof NoOpBridge);
        assertTrue(shadowOf(web).getWebViewClient() instanceof BridgeWebViewClient);
        assertNotNull(HttpResponseCache.getInstalled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsThePageItWasOn() throws Exception {
        SdkServer.setPay(REDIRECT);
        Intent intent = checkoutIntent();
        ActivityController<BelreBexActivity> controller = Robolectric.buildActivity(BelreBexActivity.class, intent).setup();
        // Two history entries are pushed so the restored WebView must keep its whole back list,
        // not only the current URL.
        shadowOf(page(controller.get())).pushEntryToHistory("http://127.0.0.1/page");
        shadowOf(page(controller.get())).pushEntryToHistory("http://127.0.0.1/next");
        // the state goes through a parcel, as when the system recreates the screen
        Bundle saved = new Bundle();
        // The saved state is written to a Parcel and read back, as happens when the system
        // recreates the screen, so the state must survive parcelling. The test class loader is
        // used to read back any custom classes it holds.
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        WebView web = page(Robolectric.buildActivity(BelreBexActivity.class, intent).setup(parcel.readBundle(getClass().getClassLoader())).get());
        assertEquals("http://127.0.0.1/next", web.getUrl());
        assertEquals(2, web.copyBackForwardList().getSize());
    }

    @Test
    public void payAnswersReachTheirResult() throws Exception {
        // Each case gives the server answer, the expected result code and the extra that must be
        // set. A collect redirect and a PENDING state end with RESULT_OK (-1) and a response
        // extra. An intent URL that no app is registered for ends with RESULT_CANCELED (0) and an
        // error extra.
        String[][] cases = {
                {"{\"paymentModeType\":\"upi_collect\",\"redirectUrl\":\"http://x\"}", "-1", "response"},
                {"{\"state\":\"PENDING\"}", "-1", "response"},
                {"{\"intentUrl\":\"upi://pay?pa=none\"}", "0", "error"}};
        for (String[] c : cases) {
            BelreBexActivity screen = pay(c[0]);
            await(screen::isFinishing);
            assertEquals(Integer.parseInt(c[1]), shadowOf(screen).getResultCode());
            assertNotNull(shadowOf(screen).getResultIntent().getStringExtra(c[2]));
        }
        // an intent answer opens the pinned app; its result is the screen's result
        SdkServer.setPay("{\"intentUrl\":\"upi://pay?pa=m\"}");
        // Registers com.upi's activity for that exact intent, so the launch pinned to com.upi
        // resolves.
        resolvable(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?pa=m")).setPackage("com.upi"));
        PhonePeKt.startTransaction(host, new TransactionRequest("o", "tok", new UpiIntentPaymentMode("com.upi")), 7);
        BelreBexActivity screen = open(shadowOf(host).getNextStartedActivityForResult().intent);
        // Uses peek so that the next line can still take the started intent.
        await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent app = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.upi", app.getPackage());
        // The app's result finishes the screen straight away with RESULT_OK; the check follows
        // without pumping the looper.
        shadowOf(screen).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("txnId", "1"));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void loaderFollowsLaunchFlagAndPayErrorIsReturned() throws Exception {
        // A loopback socket that accepts connections but never answers. A backlog of 5 lets both
        // screens' pay calls queue on it.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("sdk.baseUrl", "http://127.0.0.1:" + silent.getLocalPort());
            BelreBexActivity shown = open(checkoutIntent());
            Launcher launcher = new Launcher();
            PhonePeKt.startTransaction(host, new TransactionRequest("o", "tok", PayPagePaymentMode.INSTANCE), launcher, false);
            BelreBexActivity hidden = open(launcher.launched.get(0));
            assertEquals(View.VISIBLE, shown.findViewById(R.id.progressBar).getVisibility());
            assertEquals(View.GONE, hidden.findViewById(R.id.progressBar).getVisibility());
            // Closing the socket ends the pending pay calls, and both screens must then finish.
            silent.close();
            await(() -> shown.isFinishing() && hidden.isFinishing());
        }
        // Restarted with status 500, so the pay call fails and the screen returns RESULT_CANCELED
        // with the status in its error message.
        SdkServer.start();
        SdkServer.setStatus(500);
        BelreBexActivity screen = pay(REDIRECT);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("Something went wrong: 500", shadowOf(screen).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void pageBridgeCallsAnswer() throws Exception {
        BelreBexActivity screen = pay(REDIRECT);
        WebView web = page(screen);
        UpiAppBridge bridge = (UpiAppBridge) shadowOf(web).getJavascriptInterface("NativeSDK");
        // two replies from the page's bridge thread, back to back: each reaches the page, in order
        Thread bridgeThread = new Thread(() -> {
            bridge.getAllUPIApps("c0", "first");
            bridge.getAllUPIApps("c1", "apps");
        });
        bridgeThread.start();
        bridgeThread.join();
        // Both replies are posted to the main looper from the other thread. Running one task at a
        // time and recording the last evaluated JavaScript after each shows both reached the page
        // in order; nulls and repeats are filtered out.
        List<String> evaluated = new ArrayList<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            evaluated.add(shadowOf(web).getLastEvaluatedJavascript());
        }
        assertEquals(List.of("javascript:first('null'  , 'null' , 'c0' , 'W10=')", "javascript:apps('null'  , 'null' , 'c1' , 'W10=')"),
                evaluated.stream().filter(Objects::nonNull).distinct().collect(java.util.stream.Collectors.toList()));
        // No app is registered for com.none, so the page hears APP_INTENT_LAUNCH_FAILED at once.
        // The quotes are escaped because the reply JSON sits inside a JavaScript string literal.
        bridge.invokeAppIntent("c2", "{\"intentUrl\":\"upi://pay?pa=none\",\"targetPackageName\":\"com.none\"}", "open");
        assertTrue(js(web), js(web).startsWith("javascript:open('{\\\"status\\\":\\\"APP_INTENT_LAUNCH_FAILED\\\""));
        // This answer comes back asynchronously, hence the await on the oneClick callback.
        bridge.isOneClickPayPossible("c3", "{\"subEntityId\":\"s\",\"amountToCheck\":100}", "oneClick");
        await(() -> js(web).startsWith("javascript:oneClick("));
        // The page's completion call finishes the screen with RESULT_OK and passes the JSON
        // through unchanged as the response extra.
        bridge.onTransactionComplete("{\"statusCode\":\"PAYMENT_SUCCESS\"}");
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("{\"statusCode\":\"PAYMENT_SUCCESS\"}", shadowOf(screen).getResultIntent().getStringExtra("response"));
    }

    @Test
    public void launchedAppResultGoesBackToPage() throws Exception {
        BelreBexActivity screen = pay(REDIRECT);
        WebView web = page(screen);
        UpiAppBridge bridge = (UpiAppBridge) shadowOf(web).getJavascriptInterface("NativeSDK");
        Intent upi = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?pa=m"));
        resolvable(upi);
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // A blank targetPackageName leaves the launch unpinned, which is why the package is
            // null, and it resolves through the registration above. Each round reports the launch
            // at once, then maps the app's result: OK becomes RESULT_OK and CANCELED becomes
            // RESULT_CANCELLED, spelled with two Ls.
            bridge.invokeAppIntent("ctx", "{\"intentUrl\":\"upi://pay?pa=m\",\"targetPackageName\":\" \"}", "done");
            assertTrue(js(web).contains("APP_INTENT_LAUNCH_SUCCESS"));
            Intent app = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertNull(app.getPackage());
            shadowOf(screen).receiveResult(app, code, null);
            assertTrue(js(web), js(web).startsWith("javascript:done('null'  , 'null' , 'ctx' , '{\\\"status\\\":\\\""
                    + (code == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELLED")));
        }
    }

    @Test
    public void backAsksBeforeCancelling() throws Exception {
        BelreBexActivity screen = pay(REDIRECT);
        page(screen);
        // Three rounds: the negative button, 0 for cancelling the dialog without a button, then
        // the positive button. Only the last sets CONFIRMED and finishes the screen, so the first
        // two leave the same screen for the next round.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, 0, DialogInterface.BUTTON_POSITIVE}) {
            screen.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(screen.getString(R.string.payment_cancel_confirmation), shadowOf(dialog).getMessage());
            if (button == 0) dialog.cancel(); else dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? DialogAction.CONFIRMED : DialogAction.DISMISSED, screen.webViewModel.events.getValue());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, screen.isFinishing());
            assertFalse(dialog.isShowing());
        }
        // Back presses are logged, whether the event has been sent yet or is still cached.
        assertTrue(events().contains("WEB_ACTIVITY_BACK_PRESSED"));
    }

    @Test
    public void cardDetailsAreValidated() throws Exception {
        List<String> answers = new ArrayList<>();
        CardValidationCallback callback = new CardValidationCallback() {
            @Override public void onSuccess() { answers.add("ok"); }
            @Override public void onFailure(String reason) { answers.add(reason); }
        };
        BelreBexActivity owner = pay(REDIRECT);
        // Answers may arrive in any order, so the three are compared as a set after all three have
        // come.
        PhonePeKt.validateCardDetails(card(VALID), callback, owner.getLifecycleScope());
        PhonePeKt.validateCardDetails(card(""), callback, owner.getLifecycleScope());
        PhonePeKt.validateCardDetails(card("4111111111111112"), callback, owner.getLifecycleScope());
        await(() -> answers.size() == 3);
        assertTrue(answers.containsAll(List.of("ok", "Card details are empty. Please enter valid card details!", "Invalid card number")));
        // in the screen: checked, then paid with the card encrypted under the server's key
        KeyPair keys = KeyPairGenerator.getInstance("RSA").genKeyPair();
        // A fresh RSA key is served base64-encoded with key id 7. The pay request must carry that
        // id and an encrypted card number, never the plain one.
        SdkServer.setEncryptionKey("{\"encryptionKeyId\":7,\"publicKey\":\"" + Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()) + "\"}");
        SdkServer.setPay("{\"state\":\"PENDING\"}");
        BelreBexActivity screen = payCard(VALID);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JSONObject sent = new JSONObject(SdkServer.requests().stream().filter(r -> r.path.endsWith("/payments/v2/sdk/pay")).findFirst().get().body)
                .getJSONObject("paymentMode").getJSONObject("cardDetails");
        assertEquals(7, sent.getLong("encryptionKeyId"));
        assertTrue(sent.has("encryptedCardNumber") && !sent.has("cardNumber"));
        // An invalid number finishes the screen with RESULT_CANCELED and the validator's message
        // as the error extra.
        screen = payCard("4111111111111112");
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("Invalid card number", shadowOf(screen).getResultIntent().getStringExtra("error"));
    }

    private static final String REDIRECT = "{\"redirectUrl\":\"http://127.0.0.1/page\"}";
    private static final String VALID = "4111111111111111";

    private static NewCardPaymentMode card(String number) {
        // Only the number varies; holder, CVV, expiry month and year 2099 and user id u1 are
        // fixed, and the last two fields are null.
        return new NewCardPaymentMode(number, "A B", "123", "12", "2099", "u1", null, null);
    }

    private BelreBexActivity payCard(String number) throws Exception {
        // Starts a card transaction with request code 3 and builds the screen from the intent the
        // host started.
        PhonePeKt.startTransaction(host, new TransactionRequest("o", "tok", card(number)), 3);
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    private BelreBexActivity pay(String answer) throws Exception {
        // Sets the server's pay answer, then opens a checkout screen.
        SdkServer.setPay(answer);
        return open(checkoutIntent());
    }

    private static BelreBexActivity open(Intent intent) {
        return Robolectric.buildActivity(BelreBexActivity.class, intent).setup().get();
    }

    private static WebView page(BelreBexActivity screen) throws InterruptedException {
        // Waits up to 10 seconds for the WebView, which fails the test if it never appears.
        await(() -> screen.findViewById(R.id.webView) != null);
        return screen.findViewById(R.id.webView);
    }

    private static String js(WebView web) {
        // Idles first so evaluations posted to the main looper have run. It returns "" instead of
        // null so callers can use startsWith and contains directly.
        shadowOf(Looper.getMainLooper()).idle();
        String last = shadowOf(web).getLastEvaluatedJavascript();
        return last == null ? "" : last;
    }

    private void resolvable(Intent intent) {
        // Registers com.upi.Pay as the handler for exactly this intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.upi";
        info.activityInfo.name = "com.upi.Pay";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    // saved here until a sync sends them to the server
    private static String events() {
        // Joins the server's received events with the cached string, which reads "null" when
        // nothing is cached, so one contains check matches either place.
        return SdkServer.events() + String.valueOf(((EventCacheStore) PhonePeHelper.requireSdkContext().get(EventCacheStore.class)).getPreferences().getString("1bca992e", null));
    }
}
