package internal.sync;

import asyncsteps.ContinuationStep;
import kotlin.coroutines.Continuation;

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

import java.util.ArrayList;

public final class AccountContinuation extends ContinuationStep {
    public PhonePeUserAccount L$0;
    public Object L$1;
    public ArrayList L$2;
    public int I$0;
    public Object result;
    public int label;
    public final PhonePeUserAccount this$0;

    public AccountContinuation(PhonePeUserAccount phonePeUserAccount, Continuation continuation) {
        super(continuation);
        this.this$0 = phonePeUserAccount;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit of label is set; the lower bits are kept.
        this.label |= Integer.MIN_VALUE;
        // Re-enters the owning call with a null argument; the resumed value is kept in result.
        return this.this$0.a(null, this);
    }
}
