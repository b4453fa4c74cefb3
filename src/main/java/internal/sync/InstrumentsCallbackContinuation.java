/*
 * Runs one of three coroutine bodies chosen by branch, each set up by its own constructor: 0 hands
 * an instruments result to PhonePeUserAccount.userAccountProvider, 1 passes a StateUpdate and a
 * Long to a StateListener given as the receiver, and 2 binds to a MerchantService component
 * through an SdkServiceConnection. The fields primary, secondary and tertiary hold each branch's
 * inputs under different types. invoke builds a fresh instance through create and runs
 * invokeSuspend on it with Unit. Branch 2 reports its failures to the caller as JSON strings
 * through sdkServiceConnection.sendResponse.
 */
package internal.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.bridge.request.SdkRequest;

import app.bridge.request.SdkServiceConnection;
import app.events.PhonePeHelper;
import app.events.SdkContext;

import utils.PackageUtils;

import asyncsteps.SuspendStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider;
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import java.io.Serializable;
import java.util.List;

import logging.SdkLogger;

import org.json.JSONObject;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

import state.StateListener;
import state.StateUpdate;

public final class InstrumentsCallbackContinuation extends SuspendStep implements Function2<Object, Object, Object> {
    /**
     * Per branch, tertiary is the String, Long or listener Function1; secondary is the List,
     * StateUpdate or SdkRequest; and primary is the InstrumentsResultCode, StateListener or
     * SdkContext.
     */
    public final Serializable tertiary;
    public final Object secondary;
    public final int branch;
    /**
     * Not final because branch 1 only gets its StateListener when create stores the receiver here.
     */
    public Object primary;

    public InstrumentsCallbackContinuation(InstrumentsResultCode instrumentsResultCode, List list, String str, Continuation continuation) {
        super(2, continuation);
        this.branch = 0;
        this.primary = instrumentsResultCode;
        this.secondary = list;
        this.tertiary = str;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Rebuilds an instance of the same branch from the stored fields; only branch 1 keeps the
        // receiver value, putting it in primary, while branches 0 and 2 discard it.
        switch (this.branch) {
            case 0:
                return new InstrumentsCallbackContinuation((InstrumentsResultCode) this.primary, (List) this.secondary, (String) this.tertiary, continuation);
            case 1: {
                InstrumentsCallbackContinuation instrumentsCallbackContinuation = new InstrumentsCallbackContinuation((StateUpdate) this.secondary, (Long) this.tertiary, continuation);
                instrumentsCallbackContinuation.primary = value;
                return instrumentsCallbackContinuation;
            }
            default:
                return new InstrumentsCallbackContinuation((SdkContext) this.primary, (SdkRequest) this.secondary, (Function1) this.tertiary, continuation);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Branch 0 runs in the else part below; inside this switch any branch other than 1
            // runs the service-binding code.
            if (this.branch != 0) {
                switch (this.branch) {
                    case 1:
                        ResultKt.throwOnFailure(result);
                        ((StateListener) this.primary).onStateUpdate((StateUpdate) this.secondary, (Long) this.tertiary);
                        return Unit.INSTANCE;
                    default:
                        ResultKt.throwOnFailure(result);
                        SdkContext sdkContext = (SdkContext) this.primary;
                        SdkRequest request = (SdkRequest) this.secondary;
                        Function1 bridgeListener = (Function1) this.tertiary;
                        SdkServiceConnection sdkServiceConnection = new SdkServiceConnection(sdkContext, request, bridgeListener);
                        // When the signature check fails, the caller gets
                        // {"result":false,"failureReason":"PACKAGE_SIGNATURE_MISMATCHED"} and no
                        // bind is tried.
                        if (!PhonePeHelper.isSignatureValid(sdkContext)) {
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("result", false);
                            jSONObject.put("failureReason", "PACKAGE_SIGNATURE_MISMATCHED");
                            sdkServiceConnection.sendResponse(jSONObject.toString());
                        } else {
                            boolean isBound = false;
                            // The intent names both action and component, so it targets only
                            // MerchantService in the package given by
                            // PackageUtils.getPackageName(sdkContext).
                            Intent intent = new Intent();
                            intent.setAction("com.valdano.app.remote.service.MERCHANTSERVICE");
                            intent.setComponent(new ComponentName(PackageUtils.getPackageName(sdkContext), "com.valdano.app.external.sdksupport.MerchantService"));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Up to 21 attempts, numbered 0 to 20; the loop stops at the first
                            // successful bind, or at the first that throws, once its failure is sent.
                            int attempt = 0;
                            while (true) {
                                if (attempt >= 21) {
                                    break;
                                }
                                try {
                                    // getClass() on session throws NullPointerException when
                                    // session is null, and the catch below turns that into a
                                    // BIND_SERVICE_EXCEPTION reply.
                                    sdkServiceConnection.session.getClass();
                                    Context context = SdkContext.context;
                                    // Binds with flag 1 (Context.BIND_AUTO_CREATE) through the
                                    // static SdkContext.context; when that context is null, bound
                                    // stays null and isBound stays false, so the loop moves on to
                                    // the next attempt.
                                    Boolean bound = context == null ? null : Boolean.valueOf(context.bindService(intent, sdkServiceConnection, 1));
                                    if (bound != null) {
                                        isBound = bound.booleanValue();
                                    }
                                    // A true result ends the loop; for example, two failures and
                                    // then a success log "binded, 2, <thread name>".
                                    if (isBound) {
                                        SdkLogger.log("SdkToApp", "binded, " + attempt + ", " + Thread.currentThread().getName(), null);
                                        break;
                                    }
                                } catch (Exception e) {
                                    String message = e.getMessage();
                                    JSONObject jSONObject2 = new JSONObject();
                                    jSONObject2.put("result", false);
                                    jSONObject2.put("failureReason", "BIND_SERVICE_EXCEPTION");
                                    // failureExceptionMessage is added only when the exception's
                                    // message is non-null; otherwise the reply holds just result
                                    // and failureReason.
                                    if (message != null) {
                                        jSONObject2.put("failureExceptionMessage", message);
                                    }
                                    sdkServiceConnection.sendResponse(jSONObject2.toString());
                                    SdkLogger.log("SdkToApp", "not able to bind. communication is not possible", e);
                                    break;
                                }
                                attempt++;
                            }
                        }
                        return Unit.INSTANCE;
                }
            } else {
                ResultKt.throwOnFailure(result);
                // Branch 0 passes the stored code, list and string to onInstrumentsReady, or does
                // nothing when no provider is set.
                PhonePeUserAccountProvider phonePeUserAccountProvider = PhonePeUserAccount.userAccountProvider;
                if (phonePeUserAccountProvider != null) {
                    InstrumentsResultCode instrumentsResultCode = (InstrumentsResultCode) this.primary;
                    List list = (List) this.secondary;
                    phonePeUserAccountProvider.onInstrumentsReady(instrumentsResultCode, list, (String) this.tertiary);
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // Any Throwable, including the checked JSONException from the put calls, is rethrown
            // as is and not wrapped.
            throw rethrow(undeclared);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        // Branch 1 needs a StateListener receiver, which create stores as primary; branches 0 and
        // 2 need a CoroutineScope, which is cast and then discarded.
        switch (this.branch) {
            case 0:
                return ((InstrumentsCallbackContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((InstrumentsCallbackContinuation) create((Continuation) completion, (StateListener) receiver)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((InstrumentsCallbackContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Branch 1: primary stays null until create sets it.
     */
    public InstrumentsCallbackContinuation(StateUpdate stateUpdate, Long l, Continuation continuation) {
        super(2, continuation);
        this.branch = 1;
        this.secondary = stateUpdate;
        this.tertiary = l;
    }

    /**
     * Branch 2: the listener is stored as a Kotlin Lambda and cast back when used.
     */
    public InstrumentsCallbackContinuation(SdkContext sdkContext, SdkRequest request, Function1 bridgeListener, Continuation continuation) {
        super(2, continuation);
        this.branch = 2;
        this.primary = sdkContext;
        this.secondary = request;
        // The cast needs bridgeListener to extend kotlin.jvm.internal.Lambda; any other Function1
        // implementation throws ClassCastException.
        this.tertiary = (Lambda) bridgeListener;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Never returns normally: the cast to T is erased, so the original throwable is thrown
        // unchanged, and the RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
