package app.bridge.request;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.fragment.app.m_2;
import androidx.lifecycle.t_2;

import analytics.AnalyticsEvent;

import app.events.EventBatchingStrategy;
import app.events.SdkContext;
import app.events.PhonePeHelper;

import ba.p_2;

import da.d_2;
import da.e_2;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import m9.l;


import org.json.JSONObject;

import w9.a1_2;
import w9.c0_2;
import w9.u_2;
import w9.x_2;

/**
 * Binds to the app's service and reports one result back. Later results are dropped by
 * responseSent.
 */
public final class SdkServiceConnection implements ServiceConnection {
    public final l listener;

    public x_2 pendingCall;

    public final m_2 request;

    public final AtomicBoolean responseSent;

    public final SdkContext session;

    /**
     * Exceptions are swallowed, so calling this twice or while not bound does not throw.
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

    /**
     * Only the first call gets through. Any later result is logged and ignored.
     */
    public final void sendResponse(String result) {
        AtomicBoolean atomicBoolean = this.responseSent;
        // The flag is checked and set in one step before the response is launched, so of two
        // results arriving together only one gets through.
        if (!atomicBoolean.compareAndSet(false, true)) {
            Logger.f("SdkToApp", "response already sent, ignoring " + result, null);
            return;
        }
        // read but not used
        e_2 ref = c0_2.a;
        u_2.k(u_2.a(p_2.a), null, new t_2(this, result, null, 5), 3);
        Logger.f("SdkToApp", "sending response back: " + result, null);
        // A null result is recorded as an empty string.
        Map singletonMap = Collections.singletonMap("result", result == null ? "" : result);
        singletonMap.getClass();
        // Analytics failures are swallowed so they never stop the response.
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
     * Unbinds first. Only when the pending call's a() returns TRUE is it cleared and a failure
     * with reason APP_NOT_RESPONDING sent.
     */
    @Override
    public final void onBindingDied(ComponentName name) {
        Boolean isPending;
        try {
            Logger.f("SdkToApp", "died", null);
            unbind();
            a1_2 pendingBridgeCall = this.pendingCall;
            if (pendingBridgeCall != null) {
                isPending = pendingBridgeCall.a();
            } else {
                isPending = null;
            }
            if (Boolean.TRUE.equals(isPending)) {
                a1_2 pendingBridgeCall2 = this.pendingCall;
                if (pendingBridgeCall2 != null) {
                    pendingBridgeCall2.b(null);
                }
                this.pendingCall = null;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("result", false);
                jSONObject.put("failureReason", "APP_NOT_RESPONDING");
                sendResponse(jSONObject.toString());
            }
        } catch (Throwable th) {
            // JSONException from put is rethrown as it is, without wrapping.
            throw rethrow(th);
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // establishBridge starts no call, so pendingCall stays null and a death or disconnect
        // sends no failure.
        if (!((String) this.request.a).equals("establishBridge")) {
            // read but not used
            e_2 ref = c0_2.a;
            x_2 pendingBridgeCall = u_2.k(u_2.a(d_2.c), null, new t_2(this, service, null, 4), 3);
            this.pendingCall = pendingBridgeCall;
        }
    }

    /**
     * Same failure path as onBindingDied, but without unbinding; the binding stays registered.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Boolean isPending;
        try {
            Logger.f("SdkToApp", "disconnected", null);
            a1_2 pendingBridgeCall = this.pendingCall;
            if (pendingBridgeCall != null) {
                isPending = pendingBridgeCall.a();
            } else {
                isPending = null;
            }
            if (Boolean.TRUE.equals(isPending)) {
                a1_2 pendingBridgeCall2 = this.pendingCall;
                if (pendingBridgeCall2 != null) {
                    pendingBridgeCall2.b(null);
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

    public SdkServiceConnection(SdkContext session2, m_2 request2, l listener2) {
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
