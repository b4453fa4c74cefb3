/*
 * Resumes PhonePeUserAccount's API-response handling: invokeSuspend saves the delivered value in
 * result, marks label, and calls the static reenterHandleApiResponse again with owner and itself
 * as continuation.
 */
package internal.sync;

import asyncsteps.ContinuationStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

public final class AccountApiResponseContinuation extends ContinuationStep {
    public Object result;
    public int label;
    public final PhonePeUserAccount owner;

    public AccountApiResponseContinuation(PhonePeUserAccount phonePeUserAccount, Continuation continuation) {
        super(continuation);
        this.owner = phonePeUserAccount;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets only the sign bit, so a label of 1 becomes -2147483647.
        this.label |= Integer.MIN_VALUE;
        // The call is re-entered with null arguments; the resumed value travels in result.
        return PhonePeUserAccount.reenterHandleApiResponse(this.owner, null, null, this);
    }
}
