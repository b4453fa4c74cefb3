/*
 * Bridges a method channel to the payment SDK. init sets logging and the environment and
 * initialises the SDK; getUpiAppsForAndroid is answered by AppHelperUtil; startTransaction
 * launches the payment screen. The startTransaction reply is held until the host activity forwards
 * the matching activity result, which is converted to a string and sent back. An exception in any
 * call goes to DataUtil.handleException with that call's handler.
 */
package com.valdano.phonepe_payment_sdk;

import android.app.Activity;
import android.content.Intent;
import channels.CompletionHandler;
import channels.MethodCall;
import channels.MethodCallHandler;
import com.valdano.intent.sdk.api.PhonePeKt;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode;
import engine.MessageExecutor;
import org.json.JSONObject;
import platform.MessageCodecs;
import platform.PlatformChannel;

/**
 * The payment plugin's method channel: init, getUpiAppsForAndroid and startTransaction go to the
 * SDK; the payment screen's activity result comes back, as text, as the startTransaction reply.
 */
public final class PaymentSdkPlugin implements MethodCallHandler {
    public static final String CHANNEL = "phonepe_payment_sdk";
    /**
     * Request code of the payment screen; onActivityResult only takes results that carry it.
     */
    public static final int REQUEST_CODE = 725;

    private final Activity activity;
    /**
     * Reply handler of the transaction in flight. It is set once the screen is launched and
     * cleared when its result arrives.
     */
    private CompletionHandler pendingTransaction;

    public PaymentSdkPlugin(Activity activity) {
        this.activity = activity;
    }

    public void register(MessageExecutor messenger) {
        // Call once with the engine's messenger so that method calls on CHANNEL reach
        // onMethodCall.
        new PlatformChannel(messenger, CHANNEL, MessageCodecs.STANDARD).setHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, CompletionHandler result) {
        LogUtil.INSTANCE.logInfo("onMethodCall: " + call.method);
        try {
            switch (call.method) {
                case "init":
                    init(call, result);
                    break;
                case "getUpiAppsForAndroid":
                    AppHelperUtil.INSTANCE.getUpiAppsForAndroid(result);
                    break;
                case "startTransaction":
                    startTransaction(call, result);
                    break;
                default:
                    // An unknown method name gets the channel's not-implemented reply.
                    result.notImplemented();
            }
        } catch (Exception e) {
            DataUtil.INSTANCE.handleException(e, result);
        }
    }

    /** Arguments: environment (SANDBOX, PRODUCTION or an SDK environment name), merchantId, flowId, enableLogging, appId. */
    private void init(MethodCall call, CompletionHandler result) {
        Boolean enableLogging = call.argument("enableLogging");
        boolean logs = Boolean.TRUE.equals(enableLogging);
        LogUtil.INSTANCE.setEnableLogs(logs);
        String env = call.argument("environment");
        // A missing value or PRODUCTION gives RELEASE. Any other value must be a
        // PhonePeEnvironment name such as SANDBOX; otherwise valueOf throws and onMethodCall
        // reports the error.
        PhonePeEnvironment environment = env == null || "PRODUCTION".equals(env) ? PhonePeEnvironment.RELEASE : PhonePeEnvironment.valueOf(env);
        result.success(PhonePeKt.init(activity, call.argument("merchantId"), call.argument("flowId"), environment, !logs, call.argument("appId")));
    }

    /** Argument request: JSON with orderId, token and paymentMode {type, targetApp}; a mode other than UPI_INTENT opens the pay page. */
    private void startTransaction(MethodCall call, CompletionHandler result) throws Exception {
        // orderId and token are required, since getString throws when either is missing.
        JSONObject request = new JSONObject((String) call.argument("request"));
        JSONObject mode = request.optJSONObject("paymentMode");
        // Only type UPI_INTENT picks an app, and then targetApp must be present. A missing
        // paymentMode, or any other type such as CARD, falls back to the pay page.
        PaymentMode paymentMode = mode != null && "UPI_INTENT".equals(mode.optString("type")) ? new UpiIntentPaymentMode(mode.getString("targetApp")) : PayPagePaymentMode.INSTANCE;
        PhonePeKt.startTransaction(activity, new TransactionRequest(request.getString("orderId"), request.getString("token"), paymentMode), REQUEST_CODE);
        // Stored after the launch, so a launch that throws leaves no pending reply and the error
        // goes out through onMethodCall instead.
        pendingTransaction = result;
    }

    /** The host activity forwards its results; true when this plugin took it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingTransaction == null) return false;
        CompletionHandler result = pendingTransaction;
        // Cleared before replying, so a second result with the same code is not taken and the
        // handler answers only once.
        pendingTransaction = null;
        result.success(DataUtil.INSTANCE.convertResultToString(data));
        return true;
    }
}
