/*
 * Connects an SDK request to a bound Android service. When the service connects, any request other
 * than establishBridge gets a job, built from SuspendBody with the service binder, launched on the
 * IO dispatcher and kept in pendingCall. sendResponse lets only its first caller through. It
 * launches a main-dispatcher coroutine with the result and records an APP_RESULT analytics event.
 * If the binding dies or the service disconnects while the job is still active, the job is
 * cancelled and a failure JSON with reason APP_NOT_RESPONDING goes through sendResponse. Whichever
 * of that failure and any other result calls sendResponse first is the only one sent.
 */
package app.bridge.request;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.SuspendBody;

import analytics.AnalyticsEvent;

import app.events.EventBatchingStrategy;
import app.events.SdkContext;
import app.events.PhonePeHelper;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.json.JSONObject;

public final class SdkServiceConnection implements ServiceConnection {
    public final Function1 listener;

    /**
     * Only onServiceConnected sets this, and only for requests other than establishBridge. It
     * stays null for establishBridge, so the death and disconnect handlers send nothing for that
     * type.
     */
    public Job pendingCall;

    public final SdkRequest request;

    /**
     * Starts false and is set once by sendResponse. The shown code never resets it, so this
     * connection passes at most one response.
     */
    public final AtomicBoolean responseSent;

    public final SdkContext session;

    /**
     * Uses the static app context held by SdkContext, and does nothing if that context is null.
     * Any exception from unbindService, such as unbinding a connection that is not registered, is
     * swallowed, so repeated calls do no harm.
     */
    public final void unbind() {
        try {
            this.session.getClass();
            Context appContext = SdkContext.appContext;
            if (appContext != null) {
                appContext.unbindService(this);
            }
        } catch (Exception unused) {
        }
    }

    public final void sendResponse(String result) {
        AtomicBoolean atomicBoolean = this.responseSent;
        // The flag is checked and set in one step before the response is launched, so of two
        // results arriving together only one gets through.
        if (!atomicBoolean.compareAndSet(false, true)) {
            Logger.log("SdkToApp", "response already sent, ignoring " + result, null);
            return;
        }
        // The result is handed off on the main dispatcher in a new scope, so this method returns
        // before that work runs. The logging and analytics below run on the caller's thread.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new SuspendBody(this, result, null, 5));
        Logger.log("SdkToApp", "sending response back: " + result, null);
        // A null result is recorded as an empty string in the analytics event, while the coroutine
        // launched above gets it as passed.
        Map singletonMap = Collections.singletonMap("result", result == null ? "" : result);
        singletonMap.getClass();
        // Any exception while getting the batching strategy or building or saving the event is
        // swallowed, so analytics cannot undo the response already launched.
        try {
            EventBatchingStrategy eventBatchingStrategy = (EventBatchingStrategy) PhonePeHelper.requireSdkContext().get(EventBatchingStrategy.class);
            AnalyticsEvent createEvent = eventBatchingStrategy.createEvent("APP_RESULT");
            for (Map.Entry entry : (Set<Map.Entry>) singletonMap.entrySet()) {
                String str = (String) entry.getKey();
                createEvent.put(entry.getValue(), str);
            }
            eventBatchingStrategy.saveEvent(createEvent);
        } catch (Exception unused) {
        }
    }

    /**
     * Unbinds first. Only while the pending call is active is it cancelled and cleared and a
     * failure with reason APP_NOT_RESPONDING sent.
     */
    @Override
    public final void onBindingDied(ComponentName name) {
        Boolean isPending;
        try {
            Logger.log("SdkToApp", "died", null);
            unbind();
            Job pendingBridgeCall = this.pendingCall;
            if (pendingBridgeCall != null) {
                isPending = pendingBridgeCall.isActive();
            } else {
                isPending = null;
            }
            // Boolean.TRUE.equals also covers the null case. With no job, or a job that has
            // finished or been cancelled, nothing is sent.
            if (Boolean.TRUE.equals(isPending)) {
                Job pendingBridgeCall2 = this.pendingCall;
                if (pendingBridgeCall2 != null) {
                    pendingBridgeCall2.cancel((CancellationException) null);
                }
                // The field is cleared before sending, so a later death or disconnect callback
                // finds no job and sends no second failure.
                this.pendingCall = null;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("result", false);
                jSONObject.put("failureReason", "APP_NOT_RESPONDING");
                sendResponse(jSONObject.toString());
            }
        } catch (Throwable th) {
            // JSONObject.put declares the checked JSONException. rethrow lets it or any other
            // throwable leave this callback unchanged, without wrapping.
            throw rethrow(th);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // For establishBridge the connection itself is the whole job: no call is launched and
        // pendingCall keeps its old value.
        if (!this.request.type.equals("establishBridge")) {
            // Each connection for other request types replaces pendingCall with a new job, and the
            // previous reference is dropped without being cancelled.
            this.pendingCall = BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()),
                    EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendBody(this, service, null, 4));
        }
    }

    /**
     * Follows the same cancel-and-fail path as onBindingDied but does not unbind, so the binding
     * stays registered with Android.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Boolean isPending;
        try {
            Logger.log("SdkToApp", "disconnected", null);
            Job pendingBridgeCall = this.pendingCall;
            if (pendingBridgeCall != null) {
                isPending = pendingBridgeCall.isActive();
            } else {
                isPending = null;
            }
            if (Boolean.TRUE.equals(isPending)) {
                Job pendingBridgeCall2 = this.pendingCall;
                if (pendingBridgeCall2 != null) {
                    pendingBridgeCall2.cancel((CancellationException) null);
                }
                this.pendingCall = null;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("result", false);
                jSONObject.put("failureReason", "APP_NOT_RESPONDING");
                sendResponse(jSONObject.toString());
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The session must be non-null because getClass() throws otherwise. The request must also be
     * non-null, since onServiceConnected reads its type.
     */
    public SdkServiceConnection(SdkContext session2, SdkRequest request2, Function1 listener2) {
        session2.getClass();
        this.session = session2;
        this.request = request2;
        this.listener = listener2;
        this.responseSent = new AtomicBoolean(false);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
