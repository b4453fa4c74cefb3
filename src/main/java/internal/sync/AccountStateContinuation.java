package internal.sync;

import app.bridge.request.OneClickPaymentRequest;

import asyncsteps.ContinuationStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

public final class AccountStateContinuation extends ContinuationStep {
    public OneClickPaymentRequest L$1;
    public Object result;
    public int label;
    public final PhonePeUserAccount this$0;

    public AccountStateContinuation(PhonePeUserAccount phonePeUserAccount, Continuation continuation) {
        super(continuation);
        this.this$0 = phonePeUserAccount;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit of label is set; the lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        // Re-enters with null and 0L; the resumed value is kept in result, not passed as an
        // argument.
        return this.this$0.a(null, 0L, this);
    }
}
