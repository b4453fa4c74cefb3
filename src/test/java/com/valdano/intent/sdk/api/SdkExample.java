package com.valdano.intent.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import app.bridge.request.PhoneNumberValidityRequest;
import app.bridge.request.SdkServiceConnection;
import app.bridge.request.UserStatusRequest;
import app.events.PhonePeHelper;
import app.events.SdkContext;
import app.bridge.request.SdkRequest;
import com.valdano.app.external.sdksupport.MerchantService;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The README's SDK example: the host's part under Robolectric, then the merchant API. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    static final String PAYMENT_APP = "com.valdano.app";
    /**
     * Each call is awaited before the next, so capacity 4 is never reached; add on a full queue
     * would throw.
     */
    private final BlockingQueue<Object> answers = new ArrayBlockingQueue<>(4);

    @Test
    public void run() throws Exception {
        System.setProperty("sdk.baseUrl", "http://127.0.0.1:1"); // no SDK server: syncs fail on loopback
        Application app = RuntimeEnvironment.getApplication();
        install(app, "in.example.upi", "Example UPI", 12);
        install(app, "com.google.android.apps.nbu.paisa.user", "GPay", 7);
        install(app, PAYMENT_APP, "Payment app", 420);
        ComponentName service = new ComponentName(PAYMENT_APP, "com.valdano.app.external.sdksupport.MerchantService");
        // A bind for this action and component returns BRIDGE as the binder, keeping the service
        // in process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.valdano.app.remote.service.MERCHANTSERVICE").setComponent(service), service, MerchantService.BRIDGE);
        // Reset first so state from other tests cannot change the answers.
        MerchantService.reset();
        // One known number and the show flag, so the two validateUser calls below can differ.
        MerchantService.addUser("9876543210");
        MerchantService.setShow(true);

        for (PhonePeEnvironment env : new PhonePeEnvironment[] {PhonePeEnvironment.RELEASE, PhonePeEnvironment.SANDBOX}) {
            // Prints init's return value and the flow id it stored.
            System.out.println("== init(MERCHANT1, flow \"order-1001\", " + env + ") -> "
                    + PhonePeKt.init(app, "MERCHANT1", "order-1001", env, true, null)
                    + ", flow id " + PhonePeHelper.requireSdkContext().get("flowId"));
            System.out.println("getSDKVersion -> " + PhonePeKt.getSDKVersion()
                    + ", getPhonePeAppVersionCode -> " + PhonePeKt.getPhonePeAppVersionCode());
            for (UPIApplicationInfo info : PhonePeKt.getUpiApps()) {
                System.out.println("getUpiApps -> " + info.getApplicationName() + " (" + info.getPackageName() + ") v" + info.getVersion());
            }
            System.out.println("isPhonePeAppInstalled(true) -> " + PhonePeKt.isPhonePeAppInstalled(true)
                    + ", isGooglePayAppInstalled(true) -> " + PhonePeKt.isGooglePayAppInstalled(true)
                    + ", isPayTMAppInstalled(false) -> " + PhonePeKt.isPayTMAppInstalled(false));
            // Each answer is awaited before the next call, so the value taken from the queue
            // belongs to that call.
            PhonePeKt.isUPIAccountRegistered(answers::add);
            System.out.println("isUPIAccountRegistered -> " + await());
            PhonePeKt.validateUser("9876543210", answers::add);
            System.out.println("validateUser(9876543210) -> " + await());
            // A number not added to MerchantService.
            PhonePeKt.validateUser("9000000001", answers::add);
            System.out.println("validateUser(9000000001) -> " + await());
        }
        // The SDK pins the payment app's signing certificate; the stand-in's can't match, so above it
        // was never asked. Asked over the bridge itself, it answers from its state:
        SdkContext sdk = PhonePeHelper.requireSdkContext();
        System.out.println("== payment app stand-in, asked over the MerchantBridge binder");
        // sdk is the context left by the last init in the loop, SANDBOX's.
        System.out.println("shouldShowPhonePe -> " + ask(sdk, new UserStatusRequest(sdk, 1)));
        // Each validity request carries the hex string the label pairs with that number.
        System.out.println("checkPhoneNumberValidity(sha256 9876543210) -> "
                + ask(sdk, new PhoneNumberValidityRequest(sdk, "7619ee8cea49187f309616e30ecf54be072259b43760f1f550a644945d5572f2")));
        System.out.println("checkPhoneNumberValidity(sha256 9000000001) -> "
                + ask(sdk, new PhoneNumberValidityRequest(sdk, "5d1ce093d11f093703a4eb9903c720a1b97b838c0ae4fcef561d6edc243d5b45")));
        // Counts every call that reached MerchantService, including the direct ones above.
        System.out.println("requests it recorded -> " + MerchantService.requests.size());
    }

    /**
     * Skips binding: onServiceConnected gets BRIDGE directly with a null component name, and the
     * answer comes back through the queue.
     */
    private Object ask(SdkContext sdk, SdkRequest request) throws InterruptedException {
        new SdkServiceConnection(sdk, request, (kotlin.jvm.functions.Function1<Object, Object>) answers::add).onServiceConnected(null, MerchantService.BRIDGE);
        return await();
    }

    /**
     * Each round idles the main looper and then waits up to 5 ms on the queue, for up to 1000
     * rounds; when nothing comes it returns "(no answer)" so the printout goes on.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = answers.poll(5, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (answer != null) return answer;
        }
        return "(no answer)";
    }

    /** An installed app with an activity for upi://pay. */
    private static void install(Application app, String pkg, String label, long version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.setLongVersionCode(version);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName pay = new ComponentName(pkg, pkg + ".Pay");
        pm.addActivityIfNotPresent(pay).applicationInfo = info.applicationInfo;
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("upi");
        filter.addDataAuthority("pay", null);
        pm.addIntentFilterForActivity(pay, filter);
    }
}
