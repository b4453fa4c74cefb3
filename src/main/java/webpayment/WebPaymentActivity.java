/*
 * Hosts a web payment page and drives it through a WebViewModel. Each reply to the page is built
 * as a javascript: URL by callJavascript and posted as an event, and dialog choices are posted as
 * DialogAction events. invokeAppIntent remembers the page's callback and context and launches an
 * external app; onActivityResult later reports that app's result to the same callback and records
 * an analytics event. A back press asks for confirmation before finishing. onCreate must run
 * first, since it sets the object factory and view model that the other methods read.
 */
package webpayment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.StartActivityForResult;
import androidx.lifecycle.ViewModelProvider;

import app.events.EventBatchingStrategy;
import app.events.FactoryMap;
import app.events.PhonePeHelper;
import app.events.SdkContext;

import dialogs.AlertDialogBuilder;

import collections.MapUtils;

import viewmodel.WebViewModel;

import config.Config;

import navigation.BackPressHandler;

import logging.Logger;

import intents.IntentError;

import status.Status;

import state.StateSaver;

import webview.DialogAction;
import webview.JavascriptEvaluation;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;

import analytics.AnalyticsEvent;
import analytics.FailureReason;

import tracking.Tracker;

import ui.AlertParams;
import ui.BaseActivity;
import ui.ContextListener;

import kotlin.jvm.internal.Intrinsics;

import tuples.BridgePair;

import com.valdano.intent.sdk.R;
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity;

import text.StringUtils;

import results.ResultFormatter;

import callbacks.ResultCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public abstract class WebPaymentActivity extends BaseActivity {
    /**
     * Callback name and context from the latest invokeAppIntent call. onActivityResult reports to
     * them, and they stay null until that first call.
     */
    public String callback;
    public String context;
    public WebViewModel webViewModel;
    public SdkContext objectFactory;
    public final ActivityResultLauncher intentLauncher;
    public final BackPressHandler backPressHandler;

    public WebPaymentActivity() {
        BelreBexActivity belreBexActivity;
        // The casts require every concrete instance to be a BelreBexActivity; any other subclass
        // fails here with a ClassCastException.
        getSavedStateRegistry().registerSavedStateProvider("androidx:appcompat", new StateSaver(belreBexActivity = (BelreBexActivity) this));
        addOnContextAvailableListener(new ContextListener(belreBexActivity));
        this.backPressHandler = new BackPressHandler();
        // Registering in the constructor meets the AndroidX rule that result registration happen
        // before the activity reaches STARTED. Results go to a ResultCallback bound to this
        // activity.
        final ActivityResultLauncher launcher = this.registerForActivityResult(new StartActivityForResult(2), new ResultCallback((BelreBexActivity) this, 2));
        launcher.getClass();
        this.intentLauncher = launcher;
    }

    public final void invokeAppIntent(final String context, final String url, final String packageName, final String callback) {
        // A null url throws here, outside the try, so no failure reply reaches the page.
        url.getClass();
        Logger.log("WebPaymentActivity", "invoking app intent, url=".concat(url), null);
        try {
            // These are stored before anything can fail, so onActivityResult reports to this
            // call's callback.
            this.callback = callback;
            this.context = context;
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent("android.intent.action.VIEW", uri);
            // A null or blank package leaves the intent implicit, so any app that handles the URL
            // may open it.
            if (packageName != null && !StringUtils.isBlank(packageName)) {
                intent.setPackage(packageName);
            }
            // A finishing activity neither launches nor replies.
            if (!this.isFinishing()) {
                if (intent.resolveActivity(this.getPackageManager()) != null) {
                    // Success goes to the page as the response argument, before the launch. The
                    // failures below go in the error argument instead.
                    final String result = ResultFormatter.format(Status.APP_INTENT_LAUNCH_SUCCESS, null);
                    Tracker.track("SUCCESS", result);
                    this.callJavascript(callback, null, null, context, result);
                    this.intentLauncher.launch(intent);
                }
                else {
                    Logger.log("WebPaymentActivity", "no pkg found to launch intent", null);
                    Tracker.track("FAILED", "INTENT_RESOLVE_ACTIVITY_NULL");
                    String result = ResultFormatter.format(Status.APP_INTENT_LAUNCH_FAILED, "INTENT_RESOLVE_ACTIVITY_NULL");
                    this.callJavascript(callback, result, null, context, null);
                }
            }
        }
        catch (Exception ex) {
            // Any exception while parsing or launching is reported to the page as a generic
            // failure carrying the exception message.
            Logger.log("WebPaymentActivity", "error in invokeAppIntent", ex);
            Tracker.track("FAILED", ex.getLocalizedMessage());
            String result = ResultFormatter.format(Status.GENERIC_EXCEPTION, ex.getLocalizedMessage());
            this.callJavascript(callback, result, null, context, null);
        }
    }

    /**
     * Handles the No button: tells the page the dialog was dismissed, then closes the dialog.
     * Calling it before onCreate has set the view model throws.
     */
    public static final void onCancelDialogConfirmed(WebPaymentActivity activity, final DialogInterface dialogInterface, final int which) {
        dialogInterface.getClass();
        final WebViewModel webViewModel = activity.webViewModel;
        if (webViewModel != null) {
            webViewModel.events.post(DialogAction.DISMISSED);
            dialogInterface.dismiss();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webViewModel");
        throw null;
    }

    @Override
    public final void onBackPressed() {
        // super.onBackPressed is not called here, so the activity stays open unless Yes is chosen.
        this.backPressHandler.handle();
        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder((Context) this);
        final CancelListener cancelListener = new CancelListener(this);
        final AlertParams params = (AlertParams) alertDialogBuilder.params;
        params.onCancelListener = cancelListener;
        params.message = this.getString(R.string.payment_cancel_confirmation);
        // Yes maps to index 0, which confirms and finishes. No maps to index 1, which only
        // dismisses. Cancelling the dialog also posts a dismissal.
        final String string = this.getString(R.string.yes);
        final ButtonClickListener onClickListener = new ButtonClickListener(this, 0);
        params.positiveButtonText = string;
        params.positiveButtonListener = onClickListener;
        final String string2 = this.getString(R.string.no);
        final ButtonClickListener onClickListener2 = new ButtonClickListener(this, 1);
        params.negativeButtonText = string2;
        params.negativeButtonListener = onClickListener2;
        alertDialogBuilder.create().show();
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activty_web_payment);
        // The data_factory extra is required; without it, getClass throws NullPointerException
        // before any setup.
        final Parcelable parcelableExtra = this.getIntent().getParcelableExtra("data_factory");
        parcelableExtra.getClass();
        this.objectFactory = (SdkContext) parcelableExtra;
        this.webViewModel = (WebViewModel) new ViewModelProvider(this).get(WebViewModel.class);
        SdkContext.setAppContext(this.getApplicationContext());
        ((FactoryMap) this.getObjectFactory().get(FactoryMap.class)).put("ObjectFactory", this.getObjectFactory());
        final SdkContext objectFactory = this.getObjectFactory();
        final String canonicalName = HttpResponseCache.class.getCanonicalName();
        objectFactory.getClass();
        // The HTTP cache is set up once per SdkContext cache: if an entry under
        // HttpResponseCache's canonical name already exists, nothing more is done.
        if (SdkContext.getCached(canonicalName) != null) {
            return;
        }
        try {
            HttpResponseCache installed;
            // An installed cache is reused. Otherwise a new one is created in the app cache
            // directory with a 1048576-byte size limit.
            if ((installed = HttpResponseCache.getInstalled()) == null) {
                final Context appContext = SdkContext.appContext;
                ((Config) objectFactory.get(Config.class)).getClass();
                final File file = new File(appContext.getCacheDir(), "phonepesdkcache");
                ((Config) objectFactory.get(Config.class)).getClass();
                String.format("trying to setup http cache in dir = {%s}.", Arrays.copyOf(new Object[] { file }, 1));
                installed = HttpResponseCache.install(file, 1048576L);
            }
            // Stores the cache under the same key checked above, so later creations skip this
            // step.
            SdkContext.putCached((Object) installed, HttpResponseCache.class.getCanonicalName());
            return;
        }
        catch (Exception ex) {
            // Cache setup errors are ignored, and the activity goes on without the cache entry.
            ex.getMessage();
        }
    }

    /**
     * Throws if called before onCreate has assigned the factory.
     */
    public final SdkContext getObjectFactory() {
        final SdkContext objectFactory = this.objectFactory;
        if (objectFactory != null) {
            return objectFactory;
        }
        Intrinsics.throwUninitializedPropertyAccessException("objectFactory");
        throw null;
    }

    /**
     * Runs when the confirmation dialog is cancelled rather than answered. It only posts the
     * dismissal, because a cancelled dialog is already closing.
     */
    public static final void onDialogCancel(WebPaymentActivity activity, final DialogInterface dialogInterface) {
        final WebViewModel webViewModel = activity.webViewModel;
        if (webViewModel != null) {
            webViewModel.events.post(DialogAction.DISMISSED);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("webViewModel");
        throw null;
    }

    public static final void onPaymentConfirmed(WebPaymentActivity activity, final DialogInterface dialogInterface, final int which) {
        final WebViewModel webViewModel = activity.webViewModel;
        if (webViewModel != null) {
            webViewModel.events.post(DialogAction.CONFIRMED);
            try {
                final EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
                // The back-press event is saved before finishing. finish also runs when getting or
                // saving the event throws, so the activity closes whenever Yes is chosen.
                eventBatchingStrategy.saveEvent(eventBatchingStrategy.createEvent("WEB_ACTIVITY_BACK_PRESSED"));
                activity.finish();
                return;
            }
            catch (Exception ex) {
                activity.finish();
                return;
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("webViewModel");
        throw null;
    }

    public static final void onActivityResult(WebPaymentActivity activity, final ActivityResult activityResult) {
        // Result code 0 (Activity.RESULT_CANCELED) maps to RESULT_CANCELLED, with the error taken
        // from the returned intent or a generic FAILED reason if the intent has none. Any other
        // code, such as -1, maps to RESULT_OK with a null error.
        final int resultCode = activityResult.resultCode;
        final IntentError intentError = IntentError.parse(activityResult.data);
        final FailureReason failureReason = activity.getObjectFactory().createFailureReason("FAILED");
        String error = intentError != null ? intentError.toString() : failureReason.toJsonString();
        final Status status;
        if (resultCode == 0) {
            status = Status.RESULT_CANCELLED;
        }
        else {
            status = Status.RESULT_OK;
            error = null;
        }
        final String resultJson = ResultFormatter.format(status, error);
        // The result goes to the callback stored by invokeAppIntent, as the response argument.
        activity.callJavascript(activity.callback, null, null, activity.context, resultJson);
        final String context = activity.context;
        final String callback = activity.callback;
        final BridgePair requestPair = new BridgePair("request", resultJson);
        // Null context and callback are logged as empty strings.
        final String contextValue = context == null ? "" : context;
        final BridgePair contextPair = new BridgePair("context", contextValue);
        final String callbackValue = callback == null ? "" : callback;
        final Map map = MapUtils.mapOf(requestPair, contextPair, new BridgePair("callback", callbackValue));
        try {
            // Analytics failures are ignored, since the page has already received its result.
            final EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
            final AnalyticsEvent event = eventBatchingStrategy.createEvent("CALLBACK_RETURNED_TO_WEB_FROM_ACTIVITY_RESULT");
            for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                final String key = (String) entry.getKey();
                // put takes the value first and the key second.
                event.put(entry.getValue(), key);
            }
            eventBatchingStrategy.saveEvent(event);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Calls the named page function with error, extra, context and response as escaped,
     * single-quoted arguments; a null argument becomes the text 'null'. For example,
     * callJavascript("cb", null, null, "c1", "ok") posts javascript:cb('null'  , 'null' , 'c1' ,
     * 'ok'). Nothing is posted while the activity is finishing.
     */
    public final void callJavascript(final String function, final String error, final String extra, final String context, final String response) {
        // The config is fetched only for its null check below.
        final Config config = (Config) this.getObjectFactory().get(Config.class);
        final Object[] array = { function, escapeJsString(error), escapeJsString(extra), escapeJsString(context), escapeJsString(response) };
        config.getClass();
        final String script = String.format("javascript:%s(\'%s\'  , \'%s\' , \'%s\' , \'%s\')", Arrays.copyOf(array, 5));
        if (!this.isFinishing()) {
            final WebViewModel webViewModel = this.webViewModel;
            if (webViewModel != null) {
                webViewModel.events.post(new JavascriptEvaluation(script));
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("webViewModel");
            throw null;
        }
    }

    private static String escapeJsString(final String value) {
        if (value == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
