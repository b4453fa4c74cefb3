package internal.sync;

import asyncsteps.ContinuationStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

public final class AccountApiResponseContinuation extends ContinuationStep {
    public Object L$1;
    public int label;
    public final PhonePeUserAccount this$0;

    public AccountApiResponseContinuation(PhonePeUserAccount phonePeUserAccount, Continuation continuation) {
        super(continuation);
        this.this$0 = phonePeUserAccount;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.L$1 = obj;
        // Only the sign bit is set; the lower bits of label keep their value.
        this.label |= Integer.MIN_VALUE;
        // The call is re-entered with null arguments; the resumed value travels in L$1.
        return PhonePeUserAccount._access$handleApiResponse(this.this$0, null, null, this);
    }
}
