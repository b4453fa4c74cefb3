/*
 * Runs one of four consent callbacks as a coroutine body, chosen by branch: 0 asks the provider to
 * show the link button, 1 reports consent given, 2 sends an SDK_MERCHANT_CALLBACK_SENT analytics
 * event and then reports consent not given, and 3 only checks the incoming result. invoke is the
 * entry point: it builds a fresh instance through create and runs invokeSuspend on it. Every
 * callback branch reads the static PhonePeUserAccount.userAccountProvider and skips the call when
 * it is null.
 */
package internal.sync;

import analytics.AnalyticsEvent;

import core.AnalyticsManager;
import app.events.PhonePeHelper;

import kotlin.coroutines.Continuation;
import asyncsteps.SuspendStep;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider;

import tuples.BridgePair;
import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import collections.MapUtils;

import kotlin.ResultKt;

import kotlinx.coroutines.CoroutineScope;

import kotlinx.coroutines.flow.FlowCollector;

public final class ConsentCallbackContinuation extends SuspendStep implements Function2<Object, Object, Object> {
    /**
     * Selects the body run by invokeSuspend and the receiver type cast in invoke; any value other
     * than 0, 1 or 2 acts like 3.
     */
    public final int branch;

    public ConsentCallbackContinuation(int arity, Continuation continuation, int branch) {
        super(arity, continuation);
        this.branch = branch;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies only the branch; the receiver value is dropped, and arity is always 2 whatever
        // this instance was built with.
        switch (this.branch) {
            case 0:
                return new ConsentCallbackContinuation(2, continuation, 0);
            case 1:
                return new ConsentCallbackContinuation(2, continuation, 1);
            case 2:
                return new ConsentCallbackContinuation(2, continuation, 2);
            default:
                return new ConsentCallbackContinuation(2, continuation, 3);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.branch) {
            case 0: {
                // throwOnFailure rethrows the held exception when the resumed value is a Kotlin
                // Result failure, so no callback runs after a failed step.
                ResultKt.throwOnFailure(result);
                PhonePeUserAccountProvider phonePeUserAccountProvider = PhonePeUserAccount.userAccountProvider;
                if (phonePeUserAccountProvider != null) {
                    phonePeUserAccountProvider.showLinkButton();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                PhonePeUserAccountProvider phonePeUserAccountProvider = PhonePeUserAccount.userAccountProvider;
                if (phonePeUserAccountProvider != null) {
                    phonePeUserAccountProvider.onConsentGiven();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                LinkedHashMap callbackData = MapUtils.linkedMapOfPairs(new BridgePair("merchantCallbackName", "ON_CONSENT_NOT_GIVEN"));
                try {
                    // If looking up the SDK context or the AnalyticsManager throws, the catch
                    // below skips the event, but onConsentNotGiven still runs afterwards.
                    AnalyticsManager eventTracker = (AnalyticsManager) PhonePeHelper.requireSdkContext().get(AnalyticsManager.class);
                    AnalyticsEvent event = eventTracker.createEvent("SDK_MERCHANT_CALLBACK_SENT");
                    for (Map.Entry entry : (Set<Map.Entry>) callbackData.entrySet()) {
                        String key = (String) entry.getKey();
                        // putValue takes the value first and the key second, so
                        // ON_CONSENT_NOT_GIVEN is stored under merchantCallbackName.
                        event.putValue(entry.getValue(), key);
                    }
                    eventTracker.sendEvent(event);
                } catch (Exception e) {
                    // Event tracking errors are ignored.
                }
                PhonePeUserAccountProvider phonePeUserAccountProvider = PhonePeUserAccount.userAccountProvider;
                if (phonePeUserAccountProvider != null) {
                    phonePeUserAccountProvider.onConsentNotGiven();
                }
                return Unit.INSTANCE;
            }
            default:
                // Branch 3 has no callback; it returns Unit unless result is a failure.
                ResultKt.throwOnFailure(result);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        switch (this.branch) {
            case 0:
                // Each call builds a fresh copy and runs it at once with Unit.INSTANCE.
                return ((ConsentCallbackContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((ConsentCallbackContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((ConsentCallbackContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            default:
                // Only this branch needs the receiver to be a FlowCollector; any other receiver
                // type throws ClassCastException here.
                return ((ConsentCallbackContinuation) create((Continuation) completion, (FlowCollector) receiver)).invokeSuspend(Unit.INSTANCE);
        }
    }
}
