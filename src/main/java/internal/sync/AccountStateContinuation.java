/*
 * Resumes PhonePeUserAccount.reenterAppCommCapability: invokeSuspend stores the delivered value in
 * result, sets the sign bit of label, and calls that method on owner with null, 0L and itself as
 * continuation.
 */
package internal.sync;

import asyncsteps.ContinuationStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

public final class AccountStateContinuation extends ContinuationStep {
    public Object result;
    public int label;
    public final PhonePeUserAccount owner;

    public AccountStateContinuation(PhonePeUserAccount phonePeUserAccount, Continuation continuation) {
        super(continuation);
        this.owner = phonePeUserAccount;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.reenterAppCommCapability(null, 0L, this);
    }
}
