/*
 * Bridges a WebView page to native UPI payment features: listing installed UPI apps, launching an
 * app intent, checking whether one-click pay is possible, and reporting a finished transaction.
 * init must run first, because it sets the activity callback and object factory that the bridge
 * methods read. Replies go back to the page through callJavascript on that callback, using the
 * JavaScript callback name and context the page supplied. Analytics events are saved through the
 * EventBatchingStrategy in the SDK context, and any failure while saving them is swallowed. Errors
 * reach the page as a GENERIC_EXCEPTION result from ResultFormatter.
 */
package app.bridge;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import androidx.lifecycle.MutableLiveData;

import collections.MapUtils;

import com.valdano.intent.sdk.api.UPIApplicationInfo;
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy;
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import logging.SdkLogger;

import app.events.EventBatchingStrategy;
import app.events.FactoryMap;
import app.events.PhonePeHelper;
import app.events.SdkContext;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import results.ResultFormatter;

import status.Status;

import analytics.AnalyticsEvent;
import model.JsonModel;
import model.PaymentResponse;

import tracking.Tracker;

import result.WebViewResult;
import state.PgEvent;

import tuples.BridgePair;

import belrebex.BaseBelreBexViewModel;

import webpayment.ActivityResultCallback;
import webpayment.WebPaymentActivity;

import app.bridge.request.OneClickPaymentRequest;

public final class UpiAppBridge implements ObjectFactoryInitializationStrategy {

    public WebPaymentActivity callback;
    public SdkContext objectFactory;

    private static final String TAG = "NativeSDK";

    @Override
    public final boolean isCachingAllowed() {
        return false;
    }

    @Override
    public final void init(SdkContext objectFactory, FactoryMap map) {
        // The callback is read from the "bridgeCallback" entry. If the map is null or has no such
        // entry, callback stays null, and every bridge method then skips its JavaScript reply. If
        // the entry is not a WebPaymentActivity, the cast throws.
        this.callback = (map != null) ? (WebPaymentActivity) map.getOrDefault("bridgeCallback", null) : null;
        this.objectFactory = objectFactory;
    }

    /**
     * The page's context and callback name are echoed back unchanged in the reply. The success
     * payload is a Base64 string of a UTF-8 JSON array with one object per app.
     */
    @JavascriptInterface
    public final void getAllUPIApps(String context, String callback) {
        SdkLogger.log(TAG,"get upi apps bridge called", null);

        Map map;
        try {
            // Null arguments become "" so the event data map holds only non-null strings.
            Map<String, String> startedData = MapUtils.mapOf(new BridgePair("context", context == null ? "" : context), new BridgePair("callback", callback == null ? "" : callback));
            try {
                // Event logging has its own try block, so a missing SDK context or event failure
                // cannot stop the app lookup.
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);  
                AnalyticsEvent event = eventBatchingStrategy.createEvent("BRIDGE_GET_UPI_APPS_STARTED");  
                Map<String, String> eventData = startedData;  
                for (Map.Entry<String, String> entry : eventData.entrySet()) {  
                    String key = entry.getKey();  
                    event.put(entry.getValue(), key);
                }  
                eventBatchingStrategy.saveEvent(event);  
            } catch (Exception ignore) {}
            JSONArray upiAppsJsonArray = new JSONArray();
            // Throwing here sends control to the failure branch, so the page receives
            // GENERIC_EXCEPTION with the message "objectFactory is null!".
            if (this.objectFactory == null) throw new Exception("objectFactory is null!");
            ArrayList<UPIApplicationInfo> upiApps = PhonePeHelper.getUpiApplications(this.objectFactory);
            for (UPIApplicationInfo upiAppInfo : upiApps) {
                JSONObject upiAppJson = new JSONObject();
                upiAppJson.put("packageName", upiAppInfo.getPackageName());
                upiAppJson.put("appName", upiAppInfo.getApplicationName());
                // The version is stored as text, so a version of 120 appears in the JSON as "120".
                upiAppJson.put("appVersion", String.valueOf(upiAppInfo.getVersion()));
                upiAppsJsonArray.put(upiAppJson);
            }
            final String upiAppsArrayString = upiAppsJsonArray.toString();
            final byte[] utf8Bytes = upiAppsArrayString.getBytes(Charset.forName("UTF-8"));
            // NO_WRAP leaves out line breaks, so the payload is one unbroken string. For example,
            // an empty app list gives "[]", which encodes to "W10=".
            String upiAppsBase64 = Base64.encodeToString(utf8Bytes, Base64.NO_WRAP);
            if (this.callback != null) {
                // On success the payload goes in the last argument and the second argument is
                // null. The failure branch does the reverse.
                this.callback.callJavascript(callback, null, null, context, upiAppsBase64);
            }
            // map is assigned only on success and feeds the response event after the try block.
            map = MapUtils.mapOf(new BridgePair("result", "SUCCESS"), new BridgePair("response", upiAppsBase64 == null ? "" : upiAppsBase64));
        } catch (Exception js2NativeErr) {
            String localizedMessage = js2NativeErr.getLocalizedMessage();
            Map<String, String> failedData = MapUtils.mapOf(new BridgePair("result", "FAILED"), new BridgePair("response", localizedMessage == null ?  "" : localizedMessage));
            try {
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);  
                AnalyticsEvent event = eventBatchingStrategy.createEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED");  
                Map<String, String> eventData = failedData;  
                for (Map.Entry<String, String> entry : eventData.entrySet()) {  
                    String key = entry.getKey();  
                    String value = entry.getValue();  
                    event.put(value, key);
                }  
                eventBatchingStrategy.saveEvent(event);
            } catch (Exception ignore) { }
            SdkLogger.log(TAG,"error in get all upi apps : " + js2NativeErr.getLocalizedMessage(), js2NativeErr);
            if (this.callback != null) {
                this.callback.callJavascript(callback, ResultFormatter.format(Status.GENERIC_EXCEPTION, js2NativeErr.getMessage()), null, context, null);
            }
            return;
        }
        
        // The success event is saved only after the JavaScript callback has been invoked.
        try {
            EventBatchingStrategy bridgeDataEventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
            AnalyticsEvent bridgeEvent = bridgeDataEventBatchingStrategy.createEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED");
            Map<String, String> m = map;
            for (Map.Entry<String, String> entry : m.entrySet()) {
                String key = entry.getKey();  
                String value = entry.getValue();  
                bridgeEvent.put(value, key);
            }
            bridgeDataEventBatchingStrategy.saveEvent(bridgeEvent);
        } catch (Exception ignore) {}
    }

    /**
     * The request JSON must contain intentUrl, since getString throws when it is missing.
     * targetPackageName is optional.
     */
    @JavascriptInterface
    public final void invokeAppIntent(String context, String js2NativeRequestStr, String js2NativeCallbackMethodName) {
        SdkLogger.log(TAG,"invoke app intent bridge called", null);
        
        try {
            JSONObject js2NativeRequestObj = new JSONObject(js2NativeRequestStr);
            String intentUrl = js2NativeRequestObj.getString("intentUrl");
            String packageName = js2NativeRequestObj.optString("targetPackageName");
            if (packageName != null && (StringsKt.isBlank(packageName) || packageName.equals("null"))) {
                packageName = null;
            }
            Map data = MapUtils.mapOf(new BridgePair("request", js2NativeRequestStr == null ? "" : js2NativeRequestStr), new BridgePair("context", context == null ? "" : context), new BridgePair("callback", js2NativeCallbackMethodName != null ? js2NativeCallbackMethodName : ""));
            try {
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);  
                AnalyticsEvent event = eventBatchingStrategy.createEvent("BRIDGE_INVOKE_APP_INTENT_STARTED");  
                Map<String, String> m = data;  
                for (Map.Entry<String, String> entry : m.entrySet()) {  
                    String key = entry.getKey();  
                    String value = entry.getValue();  
                    event.put(value, key);
                }  
                eventBatchingStrategy.saveEvent(event);  
            } catch (Exception ignore) { }
            if (this.callback != null) {
                // The activity handles the launch and later replies through the callback name.
                // With no callback, nothing is launched and the page gets no reply.
                this.callback.invokeAppIntent(context, intentUrl, packageName, js2NativeCallbackMethodName);
            }
        } catch (Exception error) {
            Tracker.track("FAILED", error.getLocalizedMessage());
            if (this.callback != null) {
                this.callback.callJavascript(js2NativeCallbackMethodName, ResultFormatter.format(Status.GENERIC_EXCEPTION, error.getMessage()), null, context, null);
            }
            SdkLogger.log(TAG,"error in invokeAppIntent: " + error.getLocalizedMessage(), error);
        }
    }

    @JavascriptInterface
    public final void isOneClickPayPossible(String context, String jsonRequestStr, String callbackName) {
        try {
            SdkLogger.log(TAG,"isOneClickPayPossible called", null);
            
            JSONObject js2NativeJsonObject = new JSONObject(jsonRequestStr);
            String subEntityId = js2NativeJsonObject.optString("subEntityId");
            // A missing or non-numeric amountToCheck defaults to Long.MAX_VALUE, and a missing
            // subEntityId becomes "".
            long amountToCheck = js2NativeJsonObject.optLong("amountToCheck", Long.MAX_VALUE);
            if (this.callback != null) {
                // No answer is sent here. ActivityResultCallback keeps callbackName and context so
                // the result can be delivered to the page later. The request uses the callback's
                // object factory, not this.objectFactory.
                PhonePeHelper.sendCommStarted(this.callback.getObjectFactory(), new OneClickPaymentRequest(this.callback.getObjectFactory(), subEntityId, amountToCheck), new ActivityResultCallback(this.callback, callbackName, context));
            }
            // SUCCESS only means the check was started (or skipped when callback is null). result
            // stays empty because the answer arrives asynchronously.
            Map data = MapUtils.mapOf(new BridgePair("status", "SUCCESS"), new BridgePair("bridgeName", "isOneClickPayPossible"), new BridgePair("result", ""));
            try {
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
                AnalyticsEvent event = eventBatchingStrategy.createEvent("BRIDGE_CALLBACK_SENT");
                Map<String, String> m = data;
                for (Map.Entry<String, String> entry : m.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    event.put(value, key);
                }
                eventBatchingStrategy.saveEvent(event);
            } catch (Exception ignore) {}
        } catch (Exception error) {
            String localizedMessage = error.getLocalizedMessage();
            Map<String, String> failedData = MapUtils.mapOf(new BridgePair("status", "FAILED"), new BridgePair("bridgeName", "isOneClickPayPossible"), new BridgePair("result", localizedMessage != null ? localizedMessage : ""));
            try {
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);  
                AnalyticsEvent event = eventBatchingStrategy.createEvent("BRIDGE_CALLBACK_SENT");  
                Map<String, String> eventData = failedData;  
                for (Map.Entry<String, String> entry : eventData.entrySet()) {  
                    String key = entry.getKey();  
                    event.put(entry.getValue(), key);
                }  
                eventBatchingStrategy.saveEvent(event);  
            } catch (Exception ignore) { }
            if (this.callback != null) {
                this.callback.callJavascript(callbackName, ResultFormatter.format(Status.GENERIC_EXCEPTION, error.getLocalizedMessage()), null, context, null);
            }
            SdkLogger.log(TAG,"error in isOneClickPayPossible: " + error.getLocalizedMessage(), error);
        } 
    }

    @JavascriptInterface
    public final void onTransactionComplete(String paymentResponse) {
        String.format("onTransactionComplete: paymentResponse = {%s}", Arrays.copyOf(new Object[]{paymentResponse}, 1));
        if (this.callback != null) {
            // This requires the callback to be a BelreBexActivity, and the cast throws otherwise.
            // The view model's SDK context is used to parse the response and to look up the cancel
            // response.
            BaseBelreBexViewModel viewModel = ((BelreBexActivity) this.callback).belreBexBaseViewModel;
            String str = null;
            SdkContext sdkContext = viewModel.context;  
            JsonModel parsedResponse = (PaymentResponse) JsonModel.fromJson(paymentResponse, sdkContext, PaymentResponse.class);  
            // If parsing returns null, statusCode is null and the raw response path is taken.
            String statusCode = parsedResponse != null ? (String) parsedResponse.get("statusCode") : null;
            WebViewResult webViewResult;
            // A status code of USER_CANCEL reports the cancel response instead of the raw payment response
            if (statusCode != null && "USER_CANCEL".equals(statusCode)) {
                JsonModel cancelResponse = sdkContext.getResponse("USER_CANCEL");
                // If the context has no USER_CANCEL response, the result carries a null string.
                // The TRUE flag marks the result as a cancellation.
                webViewResult = new WebViewResult(cancelResponse != null ? cancelResponse.toJsonString() : str, Boolean.TRUE);
            } else {
                webViewResult = new WebViewResult(paymentResponse, Boolean.FALSE);
            }

            MutableLiveData liveData = viewModel.resultData;
            // postValue is used because JavascriptInterface methods run on a WebView background
            // thread rather than the main thread.
            liveData.postValue(new PgEvent(webViewResult));
            // The event always records the raw paymentResponse, even when a cancel response
            // replaced it in the result.
            Map<String, String> m = Collections.singletonMap("webViewResult", paymentResponse);
            try {
                EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
                AnalyticsEvent event = eventBatchingStrategy.createEvent("B2B_PG_WEB_VIEW_RESULT");
                Map<String, String> data = m;
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    event.put(value, key);
                }
                eventBatchingStrategy.saveEvent(event);
            } catch (Exception ignore) { }
        }
    }
}
