/*
 * Runs one of three coroutine bodies chosen by branch, using the one captured value: 0 asks
 * PhonePeUserAccount.userAccountProvider, if set, to hide the link button for the captured reason,
 * 1 starts a payment flow on the view model of the captured task's owner, and 2 returns the
 * captured StepResult as its result. invoke builds a fresh instance through create and runs
 * invokeSuspend on it with Unit.
 */
package internal.sync;

import asyncsteps.SuspendStep;
import kotlin.coroutines.Continuation;

import checkout.StartPaymentTask;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider;
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import model.StepResult;

import payment.PaymentTask;

import kotlin.ResultKt;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import belrebex.BaseBelreBexViewModel;

/**
 * captured holds a different type per branch: a LinkButtonHideReason for 0, a PaymentTask for 1 and
 * a StepResult for 2.
 */
public final class LinkButtonContinuation extends SuspendStep implements Function2<Object, Object, Object> {
    public final Object captured;
    /**
     * Any value other than 0 or 1 behaves as branch 2 in all three switches.
     */
    public final int branch;

    public LinkButtonContinuation(Object value, Continuation continuation, int branch) {
        super(2, continuation);
        this.branch = branch;
        this.captured = value;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        // Copies captured and branch into a new instance; the receiver value is not stored.
        switch (this.branch) {
            case 0:
                return new LinkButtonContinuation((LinkButtonHideReason) this.captured, continuation, 0);
            case 1:
                return new LinkButtonContinuation((PaymentTask) this.captured, continuation, 1);
            default:
                return new LinkButtonContinuation((StepResult) this.captured, continuation, 2);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.branch) {
            case 0:
                ResultKt.throwOnFailure(result);
                PhonePeUserAccountProvider phonePeUserAccountProvider = PhonePeUserAccount.userAccountProvider;
                if (phonePeUserAccountProvider != null) {
                    LinkButtonHideReason linkButtonHideReason = (LinkButtonHideReason) this.captured;
                    phonePeUserAccountProvider.hideLinkButton(linkButtonHideReason);
                }
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(result);
                // The payload's value must be a String, or the cast when starting the flow throws
                // ClassCastException.
                StartPaymentTask task = (StartPaymentTask) this.captured;
                BaseBelreBexViewModel baseBelreBexViewModel = task.owner.belreBexBaseViewModel;
                if (baseBelreBexViewModel == null) {
                    // A null view model ends the branch with UninitializedPropertyAccessException,
                    // which this Intrinsics call always throws, so the throw null after it is
                    // never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("b2BPgBaseViewModel");
                    throw null;
                }
                baseBelreBexViewModel.startPaymentFlow((String) task.payload.value, task.options);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                // Branch 2 makes the captured StepResult the coroutine's return value instead of
                // Unit.
                return (StepResult) this.captured;
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        switch (this.branch) {
            case 0:
                return ((LinkButtonContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((LinkButtonContinuation) create((Continuation) completion, (CoroutineScope) receiver)).invokeSuspend(Unit.INSTANCE);
            default:
                // Branch 2 casts the receiver to StepResult, but create drops it, so the value
                // returned is always the captured one.
                return ((LinkButtonContinuation) create((Continuation) completion, (StepResult) receiver)).invokeSuspend(Unit.INSTANCE);
        }
    }
}
